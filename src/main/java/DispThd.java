/*
 * Builds a fixed-position Swing display on the applet's content pane from hard-coded coordinate
 * tables and dictionary labels, then polls on this worker thread for changed rows. Each pass reads
 * a bit mask of changed rows and walks the shared row table under its lock. It routes every
 * flagged row by its type column to a value field, a status color, per-bit colors or fonts, or a
 * semicolon-separated log file. Widget changes go through the update helpers, which queue them
 * with SwingUtilities.invokeLater so components are changed on the event dispatch thread. The loop
 * ends once the applet's transmitting flag is false, and any log still open is then closed.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Worker thread that builds the display panel on the applet, then polls app.newDataRows and copies
 * changed rows of app.all_data into the fields until app.transmitting is cleared.
 */
class DispThd extends Thread
{
	/**
	 * Open only between a permission row that opens logging and a later row that ends it; run also
	 * closes it if the loop ends while it is open.
	 */
	private PrintWriter log;
	public EmersonApplet app;
	/**
	 * Mouse listener for the panel and the first five name labels; it also receives the date/time
	 * string through updateTime.
	 */
	private LoggingPopupFull displayLPF;

	/**
	 * Creates the popup once, bound to the applet, before run builds any component.
	 */
	public DispThd(EmersonApplet mainApplet)
	{
		app = mainApplet;
		displayLPF = new LoggingPopupFull(app);
	}
	
	@Override
	public void run()
	{
		//	coordinates					=	{x,y,width,height}
		// 	font color
		//	spaces between borders and objects
		Color fontColor						=	new Color(192,192,192);
		// All spacing values are pixels.
		int borderSpace						=	10;
		int borderHeight					=	100;
		int metaboxHeight					=	12;
		int metaboxSpace					=	30;
		int bitNameHeight					=	18;
		int yGaps							=	8;
		int controllerbitfieldSpace			=	11;
		
		//	initialization of coordinates and their spaces between (y-axis)
		int _16_numberOfZones				=	borderSpace+yGaps;
		// Each y step adds metaboxHeight plus yGaps, 20 pixels: _16 is 18, _17 is 38, _18 is 58
		// and so on.
		int _17_signature					=	_16_numberOfZones+metaboxHeight+yGaps;
		int _18_zone0_sensor				=	_17_signature+metaboxHeight+yGaps;
		int _19_zone1_sensor				=	_18_zone0_sensor+metaboxHeight+yGaps;
		int _20_zone0_service				=	_19_zone1_sensor+metaboxHeight+yGaps;
		int _21_zone1_service				=	_20_zone0_service+metaboxHeight+yGaps;
		int _22_zone0_partition				=	_21_zone1_service+metaboxHeight+yGaps;
		int _23_zone1_partition				=	_22_zone0_partition+metaboxHeight+yGaps;
		int _24_zone0_firealm_16			=	_23_zone1_partition+metaboxHeight+yGaps;
		int _25_zone0_firealm_32			=	_24_zone0_firealm_16+metaboxHeight+yGaps;
		int _26_zone0_firealm_48			=	_25_zone0_firealm_32+metaboxHeight+yGaps;
		int _27_zone0_firealm_64			=	_26_zone0_firealm_48+metaboxHeight+yGaps;
		int _28_zone0_firealm_80			=	_27_zone0_firealm_64+metaboxHeight+yGaps;
		int _29_zone0_firealm_96			=	_28_zone0_firealm_80+metaboxHeight+yGaps;
		int _30_zone0_firealm_112			=	_29_zone0_firealm_96+metaboxHeight+yGaps;
		int _31_zone0_firealm_128			=	_30_zone0_firealm_112+metaboxHeight+yGaps;
		
		//	initialization of coordinates (x-axis)
		int _1_x							=	controllerbitfieldSpace+borderHeight+controllerbitfieldSpace+metaboxSpace+borderSpace+borderHeight+controllerbitfieldSpace+metaboxSpace+controllerbitfieldSpace+borderSpace+controllerbitfieldSpace;
		int _2_x							=	_1_x+borderHeight+controllerbitfieldSpace+metaboxSpace+borderSpace;
		
		//	positions of the groups
		int group0_x						=	10;
		// Group 0 is the large value box below groups 1 and 2; groups 3 and 4 sit in a column at x
		// 290.
		int group0_y						=	90;
		int group1_x						=	10;
		int group1_y						=	10;
		int group2_x						=	150;
		int group2_y						=	10;
		int group3_x						=	290;
		int group3_y						=	10;
		int group4_x						=	290;
		int group4_y						=	90;
		
		// int_grouparray = {x,y,width,height}
		int[][] int_grouparray				=	{{group0_x,group0_y,270,200},
		    									{group1_x,group1_y,130,80},
		    									{group2_x,group2_y,130,80},
		    									{group3_x,group3_y,150,80},
		    									{group4_x,group4_y,150,200}
		    									};
		// A group with width 0 would keep a null title; all five widths here are non-zero, so each
		// gets dictionary label i of kind "mfl".
		String[] groupText					=	new String[int_grouparray.length];
		for (int i=0;i<int_grouparray.length;i++)
			if (int_grouparray[i][2] != 0)
				groupText[i]				=	app.aDictionnary.getLabel(i,"mfl");

		//	int_labelarray = {x,y,width,height}
		int[][] int_labelarray				=	{{group0_x+borderSpace,group0_y+50,150,12},
												 {group0_x+borderSpace,group0_y+110,150,12},
												 {group0_x+borderSpace,group0_y+80,150,12},
												 {group0_x+borderSpace,group0_y+170,150,12},
												 {group0_x+borderSpace,group0_y+140,150,12},
												 {group0_x+borderSpace,group0_y+20,150,12},
												 {0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},
												 {0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0}
								  				};
		
		//	coordinates of the value textfields
		int[][] int_textfieldsarray			=	{{group0_x+165,group0_y+50,50,18},
		        							 {group0_x+165,group0_y+110,50,18},
		        							 {group0_x+165,group0_y+80,50,18},
		        							 {group0_x+165,group0_y+170,50,18},
		        							 {group0_x+165,group0_y+140,50,18},
		        							 {group0_x+165,group0_y+20,50,18}
		 	      						};
		
		//	coordinates of the unit labels
		int[][] int_unitarray				=	{{group0_x+225,group0_y+50,50,18},
											 {group0_x+225,group0_y+110,50,18},
											 {group0_x+225,group0_y+80,50,18},
											 {group0_x+225,group0_y+170,50,18},
											 {group0_x+225,group0_y+140,50,18},
											 {group0_x+225,group0_y+20,50,18}
										};
		
		//	coordinates of the status fields
		int[][] int_statusarray				=	{{group3_x+40,group3_y+40,30,14}};
		// Indexed by the field column of COLORFIELD rows, so only field 0 exists.
		String[] status_sensor				=	{"ALARM"};
		
		//	coordinates of the bitnames, 16 bits per bitfield
		int[][][] int_bitnamearray			=	{{{group1_x+borderSpace,group1_y+20,80,bitNameHeight},{group1_x+borderSpace,group1_y+40,0,0},
												  {_1_x,_18_zone0_sensor,0,0},{_1_x,_19_zone1_sensor,0,0},{_1_x,_20_zone0_service,0,0},{_1_x,_21_zone1_service,0,0},
												  {_1_x,_22_zone0_partition,0,0},{_1_x,_23_zone1_partition,0,0},{_1_x,_24_zone0_firealm_16,0,0},{_1_x,_25_zone0_firealm_32,0,0},
												  {_1_x,_26_zone0_firealm_48,0,0},{_1_x,_27_zone0_firealm_64,0,0},{_1_x,_28_zone0_firealm_80,0,0},{_1_x,_29_zone0_firealm_96,0,0},
												  {_1_x,_30_zone0_firealm_112,0,0},{_1_x,_31_zone0_firealm_128,0,0}},
												 {{group2_x+borderSpace,group2_y+20,80,bitNameHeight},{group2_x+borderSpace,group2_y+40,80,bitNameHeight},
												  {_2_x,_18_zone0_sensor,0,0},{_2_x,_19_zone1_sensor,0,0},{_2_x,_20_zone0_service,0,0},{_2_x,_21_zone1_service,0,0},
												  {_2_x,_22_zone0_partition,0,0},{_2_x,_23_zone1_partition,0,0},{_2_x,_24_zone0_firealm_16,0,0},{_2_x,_25_zone0_firealm_32,0,0},
												  {_2_x,_26_zone0_firealm_48,0,0},{_2_x,_27_zone0_firealm_64,0,0},{_2_x,_28_zone0_firealm_80,0,0},{_2_x,_29_zone0_firealm_96,0,0},
												  {_2_x,_30_zone0_firealm_112,0,0},{_2_x,_31_zone0_firealm_128,0,0}},
												 {{group4_x+borderSpace,group4_y+20,0,bitNameHeight},{group4_x+borderSpace,group4_y+40,0,bitNameHeight},
												  {group4_x+borderSpace,group4_y+20,130,bitNameHeight},{group4_x+borderSpace,group4_y+40,130,bitNameHeight},
												  {group4_x+borderSpace,group4_y+60,0,bitNameHeight},{group4_x+borderSpace,group4_y+120,0,bitNameHeight},
												  {group4_x+borderSpace,group4_y+140,0,bitNameHeight},{group4_x+borderSpace,group4_y+160,0,bitNameHeight},
												  {group4_x+borderSpace,group4_y+180,0,bitNameHeight},{group4_x+borderSpace,group4_y+60,130,bitNameHeight},
												  {group4_x+borderSpace,group4_y+80,130,bitNameHeight},{group4_x+borderSpace,group4_y+240,0,bitNameHeight},
												  {group4_x+borderSpace,group4_y+260,0,bitNameHeight},{group4_x+borderSpace,group4_y+280,0,bitNameHeight},
												  {group4_x+borderSpace,group4_y+300,0,bitNameHeight},{group4_x+borderSpace,group4_y+320,0,bitNameHeight}},
												 {{group4_x+borderSpace+100,group4_y+20,0,bitNameHeight},{group4_x+borderSpace+100,group4_y+40,0,bitNameHeight},
												  {group4_x+borderSpace+100,group4_y+60,0,bitNameHeight},{group4_x+borderSpace+100,group4_y+80,0,bitNameHeight},
												  {group4_x+borderSpace+100,group4_y+100,0,bitNameHeight},{group4_x+borderSpace+100,group4_y+120,0,bitNameHeight},
												  {group4_x+borderSpace+100,group4_y+140,0,bitNameHeight},{group4_x+borderSpace+100,group4_y+160,0,bitNameHeight},
												  {group4_x+borderSpace+100,group4_y+180,0,bitNameHeight},{group4_x+borderSpace+100,group4_y+200,0,bitNameHeight},
												  {group4_x+borderSpace+100,group4_y+220,0,bitNameHeight},{group4_x+borderSpace+100,group4_y+240,0,bitNameHeight},
												  {_2_x,_28_zone0_firealm_80,0,0},{_2_x,_29_zone0_firealm_96,0,0},{_2_x,_30_zone0_firealm_112,0,0},{_2_x,_31_zone0_firealm_128,0,0}}
												};
		
		//	labels of the bitnames from the meta-dictionnary
		String[][] bitLabelText				=	new String[int_bitnamearray.length][16];
		// Key is bitfield*16+bit, so bitfield 2 bit 3 asks for label 35; slots with width 0 keep
		// null text.
		for (int i=0;i<int_bitnamearray.length;i++)
			for (int j=0;j<16;j++)
				if (int_bitnamearray[i][j][2] != 0)
					bitLabelText[i][j]		=	app.aDictionnary.getLabel(i*16+j,"mst");
		
		//	type of every bit
		final String[][] bitTypes						=	{{"INFO","","","","","","","","","","","","","","",""},{"ALARM","INFO","","","","","","","","","","","","","",""},{"","","STATUS","STATUS","STATUS","","","","","STATUS","STATUS","","","","",""},{"","","","","","","","","","","","","","","",""}};

		// Hidden while components are added, and shown again once the panel is in place.
		app.setVisible(false);

		Container contentpane = app.getContentPane();
		// With a null layout every component needs its own setBounds or it stays zero-sized.
		contentpane.setLayout(null);

		//	lay out panel
		JPanel dispPanel = new JPanel();
		dispPanel.setBackground(fontColor);
		// Sized to the applet as it is at build time; later resizes do not change it.
		dispPanel.setBounds(0,0,app.getWidth(),app.getHeight());
		dispPanel.setLayout(null);
		dispPanel.addMouseListener(displayLPF);

   		//	labels of the values
		JLabel[] nameLabels = new JLabel[app.nblg];
		// Rows with a null name column get no label and leave a null array slot.
		for (int i=0;i<app.nblg;i++)
		{
			if (app.all_data[i][2] != null)
			{
				nameLabels[i] = new JLabel(app.all_data[i][2],SwingConstants.LEFT);
				nameLabels[i].setBounds(int_labelarray[i][0],int_labelarray[i][1],int_labelarray[i][2],int_labelarray[i][3]);
				dispPanel.add(nameLabels[i]);
			}
		}
		// Rows 0 to 4 must have names, since these calls use the slots without a null check; all
		// five share tooltip 0.
		nameLabels[0].setToolTipText(app.toolTipsLabels[0]);
		nameLabels[0].addMouseListener(displayLPF);
		nameLabels[1].setToolTipText(app.toolTipsLabels[0]);
		nameLabels[1].addMouseListener(displayLPF);
		nameLabels[2].setToolTipText(app.toolTipsLabels[0]);
		nameLabels[2].addMouseListener(displayLPF);
		nameLabels[3].setToolTipText(app.toolTipsLabels[0]);
		nameLabels[3].addMouseListener(displayLPF);
		nameLabels[4].setToolTipText(app.toolTipsLabels[0]);
		nameLabels[4].addMouseListener(displayLPF);

		//  labels for the units of the values
		JLabel[] unitLabels =	new JLabel[app.nblg];
		for (int i=0;i<app.nblg;i++)
		{
			if (app.all_data[i][3] != null)
			{
				unitLabels[i]	=	new JLabel(app.all_data[i][3],SwingConstants.LEFT);
				unitLabels[i].setFont(app.arialFontP);
				unitLabels[i].setBounds(int_unitarray[i][0],int_unitarray[i][1],int_unitarray[i][2],int_unitarray[i][3]);
				dispPanel.add(unitLabels[i]);
			}
   		}

		// Indexed later by the field column of TEXTFIELD rows, so field values must stay below
		// app.textfields and within the six rectangles.
		JTextField[] valueFields = new JTextField[app.textfields];
		for (int i=0;i<app.textfields;i++)
   		{
   			valueFields[i] = new JTextField();
   			valueFields[i].setFont(app.arialFontB);
       		valueFields[i].setForeground(Color.black);
   			valueFields[i].setBackground(fontColor);
			valueFields[i].setBounds(int_textfieldsarray[i][0],int_textfieldsarray[i][1],int_textfieldsarray[i][2],int_textfieldsarray[i][3]);
			dispPanel.add(valueFields[i]);
   		}
 	    // Every bit gets a label, including hidden ones with width 0 and null text, so font
 	    // updates always have a target.
 	    JLabel[][] bitname = new JLabel[app.bitfields][16];
 	    for (int i=0;i<app.bitfields;i++)
 	    	for (int j=0;j<16;j++)
 	    	{
   			    bitname[i][j] = new JLabel(bitLabelText[i][j],SwingConstants.LEFT);
   			    bitname[i][j].setBounds(int_bitnamearray[i][j][0],int_bitnamearray[i][j][1],int_bitnamearray[i][j][2],int_bitnamearray[i][j][3]);
   			    dispPanel.add(bitname[i][j]);
 	    	}

 	    // Every bit gets a field object, but only ALARM and INFO bits with a visible name are
 	    // added to the panel; updateColor on the others changes nothing on screen.
 	    JTextField[][] bitFields = new JTextField[app.bitfields][16];
	 	for (int i=0;i<app.bitfields;i++)
	 		for (int j=0;j<16;j++)
			{
	   			bitFields[i][j] = new JTextField();
	   			bitFields[i][j].setBackground(fontColor);
	   			//	only ALARM and INFO bits get a colored field behind their name
	   			if (int_bitnamearray[i][j][2] != 0)
	   				if (bitTypes[i][j].equalsIgnoreCase("ALARM") || bitTypes[i][j].equalsIgnoreCase("INFO"))
	   				{
		   				// The field starts right after the name and 3 pixels lower: group 1 bit 0
		   				// gives x 10+10+80 = 100 and y 10+20+3 = 33.
		   				bitFields[i][j].setBounds(int_bitnamearray[i][j][0]+int_bitnamearray[i][j][2],int_bitnamearray[i][j][1]+3,30,14);
		   				dispPanel.add(bitFields[i][j]);
		   			}
			}
		// Each status field uses its table position with a fixed 30 by 14 size, so app.colorfields
		// must not exceed the one entry in int_statusarray.
		JTextField[] status = new JTextField[app.colorfields];
		for (int i=0;i<app.colorfields;i++)
		{
			status[i] = new JTextField();
			status[i].setForeground(Color.black);
			status[i].setBackground(fontColor);
			status[i].setBounds(int_statusarray[i][0],int_statusarray[i][1],30,14);
			dispPanel.add(status[i]);
		}

 	    // Group borders are added after the widgets, which places them below them;
 	    // setOpaque(false) keeps their background from covering anything.
 	    JPanel[] groupfield = new JPanel[groupText.length];
 		for (int i=0;i<groupText.length;i++)
 		{
 			groupfield[i] = new JPanel();
 			groupfield[i].setOpaque(false);
 			groupfield[i].setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),groupText[i],TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION));
 			groupfield[i].setBackground(fontColor);
 			groupfield[i].setBounds(int_grouparray[i][0],int_grouparray[i][1],int_grouparray[i][2],int_grouparray[i][3]);
 			dispPanel.add(groupfield[i]);
 		}
 		// Only group 3 gets its own mouse listener and tooltip 1.
 		groupfield[3].addMouseListener(new MyMouseListener(app));
 		groupfield[3].setToolTipText(app.toolTipsLabels[1]);
		// Set the visible panel
		contentpane.add(dispPanel);
		app.setVisible(true);
		// Set after the display is shown; clearing it elsewhere ends the loop below.
		app.transmitting = true;

		while (app.transmitting)
		{
			// Nothing flagged: wait a quarter second and check again without taking the lock.
			if (app.newDataRows == 0)
			{
		    	try
		    	{
	    			// If the sleep is interrupted, the exception is swallowed and a pass runs with
	    			// newDataRows still 0.
	    			sleep(250);	// 4 times per second
	    			continue;
		    	}
				catch(Exception e){}
			}
			// Holds the all_data lock for the whole pass, so rows and app.newDataRows are read while
			// no other holder of that lock changes them.
			synchronized (app.all_data)
			{
				//	every bit of app.newDataRows marks a line of all_data with new data
				for (int i=0;i<app.nblg;i++)
				{
					// The lowest bit of newDataRows marks line i. For example, 5 (binary 101) marks
					// lines 0 and 2. Java's % keeps the sign, so only a non-negative value marks lines
					// this way.
					if ((app.newDataRows % 2) == 1)
					{
						// Clears bit i before handling, so a row that fails to parse is still
						// consumed.
						app.newDataRows = app.newDataRows - 1;
						int fieldType			=	0;		//	storage for the number of the array "all_data", which stores the type of data a field should contain
						int field				=	0;		//	storage for the field identifier of an array
						// Column 4 holds the row type and column 5 the widget index, which
						// defaults to 0 when absent.
						fieldType				=	Integer.valueOf(app.all_data[i][4]).intValue();
						if (app.all_data[i][5] != null)
							field					=	Integer.valueOf(app.all_data[i][5]).intValue();
						// A NAK value leaves the row's widgets unchanged.
						if (app.all_data[i][1].equals("NAK"))
						{
							// The continue skips the halving at the end of the loop, so newDataRows is
							// shifted here instead; this keeps bit i+1 aligned with line i+1.
							app.newDataRows=app.newDataRows/2;
							continue;
						}
						else
						{
							try
							{
								// edit fields
								if (fieldType == app.TEXTFIELD)
								{
									// When UNIT is non-zero the raw value is converted by the unit
									// text: 20 with °F gives 68.0, 2 with psig gives 29.0.
									if (app.UNIT != 0)
									{
										float temp	=	Float.valueOf(app.all_data[i][1]).floatValue();
			   							if (app.all_data[i][3].equalsIgnoreCase("°F"))
											temp = temp * 1.8f + 32;
			   							else if (app.all_data[i][3].equalsIgnoreCase("R"))
											temp = temp * 1.8f;
			   							else if (app.all_data[i][3].equalsIgnoreCase("psig"))
											temp = temp * 14.5f;
			   							// Keeps two decimals by rounding down: 68.127 becomes
			   							// 68.12.
			   							temp = (float) Math.floor(temp*100)/100;
				   						// Written back into the row, so the log line also sees the
				   						// converted value.
				   						app.all_data[i][1] = String.valueOf(temp);
									}
									updateText(valueFields[field],app.all_data[i][1]);
								}
								// status fields
								else if (fieldType == app.COLORFIELD)
								{
									// Red only for a non-zero value on a field typed ALARM;
									// anything else returns the field to the panel color.
									if (Integer.valueOf(app.all_data[i][1]).intValue() != 0 && status_sensor[field].equalsIgnoreCase("ALARM"))
									{
										updateColor(status[field],Color.red);
									}
 	    							else
 	    							{
										updateColor(status[field],fontColor);
 	    							}
								}
								// bitfields
		        	            else if (fieldType == app.BITCOLORFIELD)
			        	        {
			        	        	// w steps through 1, 2, 4 up to 32768; a value of 5 sets bits
			        	        	// 0 and 2.
			        	        	int w=1;
			        	        	int temp=Integer.valueOf(app.all_data[i][1]).intValue();
			        	        	for (int j=0;j<16;j++)
		        	            	{
										// bitcheck and color changer for the special bits
		        	            		if ((w & temp) != 0)
			        	            	{
											if (bitTypes[field][j].equalsIgnoreCase("ALARM"))
											{
												// set red to ALARM field color
												updateColor(bitFields[field][j],Color.red);
											}
											else if (bitTypes[field][j].equalsIgnoreCase("INFO"))
											{
												// set green to INFO field color
												updateColor(bitFields[field][j],Color.green);
											}
											else
											{
		        	    						// Bits typed STATUS or left empty show a set bit
		        	    						// through a bold blue name rather than a colored
		        	    						// field.
		        	    						updateFont(bitname[field][j],app.fileFontB,Color.blue);
											}
										}
										else	// bit not set: reset field color and font
		        	            		{
											if (bitTypes[field][j].equalsIgnoreCase("ALARM"))
											{
												updateColor(bitFields[field][j],fontColor);
											}
											else if (bitTypes[field][j].equalsIgnoreCase("INFO"))
											{
												updateColor(bitFields[field][j],fontColor);
											}
											else
											{
												updateFont(bitname[field][j],app.fileFontP,Color.black);
											}
										}
		        	            		w=w*2;
									}
		        	            }
		        	            else if (fieldType == app.PERMISSION)
		        	            {	// Logging
		        	            	// Value -1 with shadow 0 opens the log, -1 with shadow -1
		        	            	// writes a line, and 0 with shadow -1 closes it; other
		        	            	// combinations do nothing.
		        	            	if (Integer.valueOf(app.all_data[i][1]).intValue() != 0 || app.logPermissionShadow != 0)
		        	   				{
		        	   					if (Integer.valueOf(app.all_data[i][1]).intValue() == -1 && app.logPermissionShadow == 0)
		        	   					{	// logging for the first time: file creation with header
											if (app.fileName != null)
											{		
												String separator			=	File.separator;
												// A backslash separator is doubled before the path
												// is built.
												if (separator.equalsIgnoreCase("\\"))
													separator			=	File.separator + File.separator;
												File logFile				=	new File("C:" + separator + "Emerson" + separator + app.fileName);
												try
												{
													// Appends when the file already exists, otherwise
													// starts a new one.
													log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile.getAbsolutePath(),logFile.exists()),"UnicodeLittle"));
													// Header columns are the names of rows 0 to 5,
													// separated by semicolons and ended with CRLF.
													if (logFile.length() == 0)		// when the file is new, add the title row
														log.print("Time;" + app.all_data[0][2] + ";" + app.all_data[1][2] + ";" + app.all_data[2][2] + ";" + app.all_data[3][2] + ";" + app.all_data[4][2] + ";" + app.all_data[5][2] + ";\r\n");
													// Set only after the writer opens, which moves later
													// -1 rows to the writing branch.
													app.logPermissionShadow	=	-1;
												}
												catch (Exception e)
		        	            				{
		        	            					// The shadow stays 0, so the next -1 tries again.
		        	            					app.showStatus("Failed attempt to create log file. (" + e + ")");
		        	            				}
											}
		        	            		}
		        	   					else if (fieldType == app.PERMISSION && Integer.valueOf(app.all_data[i][1]).intValue() == -1 && app.logPermissionShadow == -1)
		        	   					{	// logging: written about every 1s
											// Writes at most about once a second: appletTime is
											// reset on each write, and a line is due once more
											// than 950 ms have passed.
											if (System.currentTimeMillis()-app.appletTime > 950)	// 950ms = deviation
											{
												app.appletTime = System.currentTimeMillis();
												// One line holds the time in German medium format
												// followed by the values of rows 0 to 5.
												log.print(SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM,Locale.GERMAN).format(new Date(app.appletTime)) + ";" + app.all_data[0][1] + ";" + app.all_data[1][1] + ";" + app.all_data[2][1] + ";" + app.all_data[3][1] + ";" + app.all_data[4][1] + ";" + app.all_data[5][1] + ";\r\n");
												log.flush();
											}
		        	   					}
										else if (fieldType == app.PERMISSION && Integer.valueOf(app.all_data[i][1]).intValue() == 0 && app.logPermissionShadow == -1)
		        	   					{	// logging is over
		  		    						// Clearing fileName means the next logging session
		  		    						// needs a new name before a file can be opened.
		  		    						log.close();
				    						app.logPermissionShadow	=	0;
				    						app.fileName			=	null;
		        	   					}
		        	            	}
	  		    				}
		        	   		}
							catch(NumberFormatException nfe)
		        	   		{
								// Only this row is skipped; its bit was cleared above, and the
								// loop goes on to the next row.
								System.out.println("Wrong transmission.");
		        	   		}
	        	    	}
					}
					// Shifts the mask so bit i+1 becomes the lowest: 6 (110) skips row 0, shifts
					// to 3, handles row 1, shifts to 1, then handles row 2.
					app.newDataRows=app.newDataRows/2;
				}
					 
				// alignment the date-/timefieldline
				String date			=	app.all_data[16][1]+"/"+app.all_data[15][1]+"/"+app.all_data[14][1]+" "+app.all_data[13][1]+":"+app.all_data[12][1]+":"+app.all_data[11][1];
				updateTime(date);
				// Repaints once per pass, after the queued widget updates.
				dispPanel.repaint();
			}
		}
		// Closes a log left open when transmitting stopped mid-session.
		if (log != null)
		{
			log.close();
			log	=	null;
		}
	}
	
	/**
	 * The change runs later on the event dispatch thread; invokeLater runs posted tasks in the
	 * order they were posted, so repeated calls end with the last color.
	 */
	public void updateColor(final JTextField colorfield,final Color colorout)
	{
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	        	colorfield.setBackground(colorout);
	        }
	    });
	}

	/**
	 * Posts the text change to the event dispatch thread rather than setting it from this worker
	 * thread.
	 */
	public void updateText(final JTextField textfield,final String text)
	{
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	        	textfield.setText(text);
	        }
	    });
	}

	/**
	 * Font and color are applied together in one event-thread task, so a label never shows one
	 * change without the other.
	 */
	public void updateFont(final JLabel labelfield,final Font fontout,final Color colorout)
	{
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	        	labelfield.setFont(fontout);
	        	labelfield.setForeground(colorout);
	        }
	    });
	}
	
	/**
	 * Hands the date/time string to the popup on the event dispatch thread.
	 */
	public void updateTime(final String time)
	{
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	       		displayLPF.setTimeField(time);
	        }
	    });
	}
}
