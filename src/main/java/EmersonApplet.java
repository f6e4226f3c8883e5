import emerson.graphics.EmersonFrame;

import java.awt.Font;
import java.awt.MediaTracker;

import javax.swing.JApplet;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * <B>X32 remote monitoring</B><br>
 * Customised for the X32 controller.
 * 
 */


public class EmersonApplet extends JApplet
{
	final int TEXTFIELD = 1;
	final int COLORFIELD = 2;
	final int BITCOLORFIELD = 12;
	final int BITSTATUSFIELD = 13;
	final int TIME = 21;
	final int PERMISSION = 22;
	
/**
 * false for device initialization then true; volatile, as the socket thread spins on it
 */
	volatile boolean transmitting;

/**
 * true when device initialization is done; volatile, as start() polls it
 */
	volatile boolean transOK;

/**
 * number of fields in all_data
 */
	int nblg;
/**
 * number of text fields
 */
	int textfields;
/**
 * number of combo boxes
 */
	int pulldowns;
/**
 * number of radio buttons
 */
	int radios;

/**
 * number of bit fields
 */
	int bitfields;

/**
 * number of color fields
 */
	int colorfields;

/**
 * number of bit colored fields 
 */
	int bitstatusfields;

/**
 * one bit per row of all_data that holds new data, row 0 in the lowest bit
 */
	long newDataRows;

/*
 * Display Thread
 */
	DispThd dt;

/*
 * Socket Thread
 */
	SockThd st;

/**
 * attributes related to the graphic fields, one row per field:<br>
 *   - the first column hosts the field identifier, ending with its label number<br>
 *   - the second column is unused<br>
 *   - the third column hosts the field label, replaced at run time from the dictionary<br>
 *   - the fourth column hosts a string to describe the value unit<br>
 *   - the fifth column says if the field is a text field (value 1), a colored field (value 2),
 *       a bit colored field (value 12), a bit colored text field (value 13)
 *       a time field (value 21), or a permission field (value 22)<br>
 *   - the sixth column hosts the index of the field within the category (calculated at run time)
 */
	String [][] all_data;

/**
 * full file name
 */
	String fileName;

/**
 * date of applet in seconds since January 1, 1970
 */
	long appletTime;

/**
 * Frame Thread
 */
	EmersonFrame aFrame;

/**
 * permission for write operations 
 */
	int logPermissionShadow;

/**
 * location of CGI for writing parameters
 */
	String logPermissionCgi;

/**
 * shadow for permission request
 */
	String logPermissionContent;

/**
 * unit system: 0 for metric units, any other value for imperial units
 */
	int UNIT;

/**
 * sequence of Labels of panels, radio buttons and push buttons for graphic options
 */
	String[] graphicsLabels;

/**
 * sequence of pop-up Labels
 */
	String[] popupLabels;

/**
 * sequence of Tool Tips Labels
 */
	String[] toolTipsLabels;

/**
 * multilanguage range identification
 */
	String  multilanguageRangeIdent;

/**
 * language: 0 selects the default dictionary, any other value the multilanguage one
 */
	int  lang;

/**
 * tracker for image loading
 */
	MediaTracker tracker;
	
/**
 * Dictionnary
 */
	BaseDictionnary aDictionnary = null;

/**
 * file font         
 */
	Font fileFontP, fileFontB;

/**
 * other font
 */
	Font arialFontP, arialFontB;

	
/**
 * constructor
 */
	public EmersonApplet()
	{
		tracker = null;
	} 

/**
 * initialization function
 */
	public void init()
	{ 
		// Both flags are reset so a later start() waits for a fresh device initialization.
		transmitting = false;
		transOK = false;

		all_data = new String[][] {
			{"nvomo03", null, "Superheat", "K", "1", null},
			{"nvomo01", null, "Suction pressure", "bar", "1", null},
			{"nvomo04", null, "Valve opening", "%", "1", null},
			{"nvomo02", null, "Suction gas temperature", "\u00B0C", "1", null},
			{"nvomo05", null, "Evaporating temperature", "\u00B0C", "1", null},
			{"nvomo15", null, "Superheat setpoint", "K", "1", null},
			{"nvomo16", null, null, null, "2", null},
			{"nvomo06", null, "Digital inputs", null, "12", null},
			{"nvomo07", null, "Digital outputs", null, "12", null},
			{"nvomo17", null, null, null, "12", null},
			{"nvomo18", null, null, null, "12", null},
			{"nvomo08", null, null, null, "21", null},
			{"nvomo09", null, null, null, "21", null},
			{"nvomo10", null, null, null, "21", null},
			{"nvomo11", null, null, null, "21", null},
			{"nvomo12", null, null, null, "21", null},
			{"nvomo13", null, null, null, "21", null},
			{"nvomo14", null, null, null, "22", null}};
			
		nblg = all_data.length;
		textfields = 0;
		bitfields = 0;
		colorfields = 0;
		bitstatusfields = 0;
		for (int i = 0 ; i < nblg ; i++)
		{
			// Column 4 must parse as an integer or init() throws NumberFormatException. Each
			// category numbers its own rows from 0, so the table above gives text rows 0 to 5, the
			// color row 0 and bit colored rows 0 to 3. Time (21) and permission (22) rows get no
			// index, and their column 5 stays null.
			if (Integer.valueOf(all_data[i][4]).intValue() == TEXTFIELD)
			{
				all_data[i][5] = String.valueOf(textfields);
				textfields++;
			}
			else if (Integer.valueOf(all_data[i][4]).intValue() == COLORFIELD)
			{
				all_data[i][5] = String.valueOf(colorfields);
				colorfields++;
			}
			else if (Integer.valueOf(all_data[i][4]).intValue() == BITCOLORFIELD)
			{
				all_data[i][5] = String.valueOf(bitfields);
				bitfields++;
			}
			else if (Integer.valueOf(all_data[i][4]).intValue() == BITSTATUSFIELD)
			{
				all_data[i][5] = String.valueOf(bitstatusfields);
				bitstatusfields++;
			}
		}

		// A missing UNIT or LANG parameter makes parseInt throw NumberFormatException. Only the
		// unit strings are swapped here, matched ignoring case; no value in the table is
		// converted.
		UNIT = Integer.parseInt(getParameter("UNIT"));
		if (UNIT != 0)
		{
			for (int i = 0 ; i < nblg ; i++) 
				if (all_data[i][3] != null)
					if (all_data[i][3].equalsIgnoreCase("\u00B0C"))
						all_data[i][3] = "\u00B0F";
					else if (all_data[i][3].equalsIgnoreCase("K"))
						all_data[i][3] = "R";
					else if (all_data[i][3].equalsIgnoreCase("bar"))
						all_data[i][3] = "psig";
		}

		lang = Integer.parseInt(getParameter("LANG"));
		// These array lengths set how many labels are read per category, with indices 0 to length
		// - 1.
		graphicsLabels = new String[12];
		popupLabels = new String[30];
		toolTipsLabels = new String[2];

		if (lang != 0)
			aDictionnary = new PagesDictionnary();
		else
			aDictionnary = new PDictionnary();
		// Sets the controller on the dictionary before any getLabel call below.
		aDictionnary.setControllerSpecifics("ECX-X32");
		for (int i = 0 ; i < nblg ; i++)
			if (all_data[i][2] != null)
				all_data[i][2] = aDictionnary.getLabel(Integer.valueOf(all_data[i][0].substring(5)).intValue() - 1, "mla");

		for (int i = 0 ; i < graphicsLabels.length ; i++)
			graphicsLabels[i] = aDictionnary.getLabel(i, "mgr");

		for (int i= 0 ; i < popupLabels.length ; i++)
			popupLabels[i] = aDictionnary.getLabel(i, "mpo");

		for (int i= 0 ; i < toolTipsLabels.length ; i++)
			toolTipsLabels[i] = aDictionnary.getLabel(i, "mtt");

		appletTime = 0L;
		logPermissionShadow = 0;
		logPermissionCgi = "/srvice.cgi";
		logPermissionContent = "ncise07=";

		fileName = null;
		multilanguageRangeIdent = "X32_";
		String arialName = "Arial";
		/* font preferred by the dictionary, Arial if it can't be asked for */
		String fileFontName = arialName;
		// A dictionary class without getPreferredFont raises NoSuchMethodError at call time. It is
		// caught so the file fonts fall back to Arial.
		try {
			fileFontName = aDictionnary.getPreferredFont();
		} catch (NoSuchMethodError e) {
			System.out.println(e);	
			System.out.println("Using Arial font for file font");
		}
		fileFontP = new Font(fileFontName, Font.PLAIN, 11);
		fileFontB = new Font(fileFontName, Font.BOLD, 11);
		arialFontP = new Font(arialName, Font.PLAIN, 11);
		arialFontB = new Font(arialName, Font.BOLD, 11);
	} 

/**
 * This function starts the applet threads which are the displaying one, the socket one,
 * and the swing one. Once started the current Thread waits for the device initialization is
 * terminated  then starts the swing Thread and terminates
 */
	public void start()
	{
		try {
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		    System.err.println("Error loading L&F: " + e);
		}
		// The fonts are put into the UI defaults before the frame below creates its components, so
		// those components pick them up.
		UIManager.put("Button.font", fileFontP);
		UIManager.put("CheckBox.font", fileFontP);
		UIManager.put("CheckBoxMenuItem.font", fileFontP);
		UIManager.put("ColorChooser.font", fileFontP);
		/* arial variant for ComboBox and TextField, file font for the other Components */
		UIManager.put("ComboBox.font", arialFontP);
		UIManager.put("EditorPane.font", fileFontP);
		UIManager.put("FormattedTextField.font", fileFontP);
		UIManager.put("Label.font", fileFontP);
		UIManager.put("List.font", fileFontP);
		UIManager.put("Menu.font", fileFontP);
		UIManager.put("MenuBar.font", fileFontP);
		UIManager.put("MenuItem.font", fileFontP);
		UIManager.put("OptionPane.font", fileFontP);
		UIManager.put("OptionPane.buttonFont", fileFontP);
		UIManager.put("OptionPane.messageFont", fileFontP);
		UIManager.put("Panel.font", fileFontP);
		UIManager.put("PasswordField.font", fileFontP);
		UIManager.put("PopupMenu.font", fileFontP);
		UIManager.put("ProgressBar.font", fileFontP);
		UIManager.put("RadioButton.font", fileFontP);
		UIManager.put("RadioButtonMenuItem.font", fileFontP);
		UIManager.put("ScrollPane.font", fileFontP);
		UIManager.put("Spinner.font", fileFontP);
		UIManager.put("TabbedPane.font", fileFontP);
		UIManager.put("Table.font", fileFontP);
		UIManager.put("TableHeader.font", fileFontP);
		UIManager.put("TextArea.font", fileFontP);
		UIManager.put("TextField.font", arialFontP);
		UIManager.put("TextPane.font", fileFontP);
		UIManager.put("TitledBorder.font", fileFontP);
		UIManager.put("ToggleButton.font", fileFontP);
		UIManager.put("ToolBar.font", fileFontP);
		UIManager.put("ToolTip.font", fileFontP);
		UIManager.put("Tree.font", fileFontP);
		UIManager.put("Viewport.font", fileFontP);
		// Tool tips appear at once and are dismissed after 500 ms.
		ToolTipManager.sharedInstance().setInitialDelay(0);
		ToolTipManager.sharedInstance().setDismissDelay(500);

		// The socket thread starts first, with a request ending in a NUL character.
		st = new SockThd(this, "page 0\0"); 
		st.start(); 

		aFrame = new EmersonFrame(graphicsLabels, all_data, new int[]{0, 1, 2, 3, 4}); 
		dt = new DispThd(this);
		dt.start(); 
		// start() polls every 3 seconds and does not return until transOK is set by another
		// thread; there is no timeout, and interruptions are ignored.
		while (!transOK)
			try{Thread.sleep(3000);}catch (InterruptedException exc){};
		// The frame runs on its own thread only after device initialization is done.
		new Thread(aFrame).start();
	} 

/**
 * This function stops the applet<br>
 * It terminates the acquisition loop of each thread.
 * But it does not stop them.<br>
 * It destroys the display window and set the boolean transmitting to false
 */
	public void stop()
	{
		// The frame's loop is asked to stop before its window is disposed.
		aFrame.pleaseStop();
		transmitting = false;
		aFrame.dispose();
	}
/**
 * This function destroy the applet<br>
 * It interrupts the socket thread.
 * It does not destroy the other threads.<br>
 * It destroys the dt and st objects
 */
	public void destroy()
	{
		// Only the socket thread is interrupted; the display thread is just dereferenced.
		if (st.isAlive()) st.interrupt();
		dt = null;
		st = null;
	}

/**
 * Displays the graphics window if undisplayed
 * and hides it if displayed
 */
	public void toggleFrameVisibility()
	{
		// isShowing is used rather than isVisible, so a frame that is visible but not on screen is
		// treated as hidden and shown.
		aFrame.setVisible(!aFrame.isShowing());
	} 
}
