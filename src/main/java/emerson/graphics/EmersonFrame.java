/*
 * Shows a set of signals as time plots in a Swing window, with EmersonPanel doing the drawing. The
 * first constructor builds a 300-slot ring buffer that run() fills on a fixed delay by parsing
 * current value strings from a shared table. The second constructor plots arrays that were already
 * recorded. Both constructors hand the values and timeOfSamples arrays and the updatingData lock
 * to the panel, and after a data or setting change extractAndUpdateBounds pushes new vertical
 * bounds before a repaint. Menu check boxes toggle single signals and dynamic versus static
 * bounds, and plain menu items prompt for dash spacings and static bounds.
 */
package emerson.graphics;

import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Serves as the sampling Runnable for the first constructor, as item listener for every check box
 * and as action listener for every plain menu item, so the handlers tell event sources apart by
 * object identity or by menu text.
 */
public class EmersonFrame extends JFrame implements Runnable, ItemListener, ActionListener{

    /**
     * Source table: for each row used, column 1 holds the current value as text, which run parses,
     * and column 2 holds the signal name.
     */
    String[][] all_data;
    /**
     * Row numbers into all_data, one per plotted signal, in plot order.
     */
    int[] indexes; 
    int numberOfSignals;
    int samples=300;
    /**
     * Indexed as values[signal][slot], with slots aligned to timeOfSamples; a time of 0 marks a
     * slot that holds no sample yet.
     */
    float[][] values;
    String[] namesOfVariables;
    long[] timeOfSamples;
    /**
     * Per-signal visibility flag, flipped by the matching Signals check box; hidden signals are
     * left out of the dynamic bounds.
     */
    boolean[] signalDisplayable;
    /**
     * The dynamic pair is computed from the data while dynamicGrid is true; otherwise the static
     * pair is used, and it changes only through requestNewStaticBounds.
     */
    float dynamicGridMaximum;
    float dynamicGridMinimum;
    float staticGridMaximum;
    float staticGridMinimum;
    boolean dynamicGrid;
    /**
     * Keeps run looping; pleaseStop clears it, and the loop exits after finishing its current
     * pass.
     */
    boolean threadLoopGuardian;
    boolean frameVisible;
    /**
     * Serves only as a lock object and is also given to the panel constructor; data writes, bound
     * updates and setting changes all synchronize on it.
     */
    Boolean updatingData;
    int verticalDashSpacing=2;
    float horizontalDashSpacing=20;
    /**
     * Labels by position: 0 is the title, 1 and 2 are menu titles, 3 and 4 the spacing items, 5
     * the invalid-input message, 6 the prompt prefix, 7 the grid check box, 8 the static-bounds
     * item, and 9 to 11 the bounds prompts.
     */
    String[] givenNames;
    JCheckBoxMenuItem[] cbMenuItem;
    JCheckBoxMenuItem gridcbMenuItem;
    public void pleaseStop(){
        threadLoopGuardian = false;
    }
    /**
     * Sampling period in milliseconds; run sleeps and spins against it.
     */
    long delay = 2000;
    /**
     * The slot that the next sample overwrites, which is also the oldest slot; the newest sample
     * sits at (startingIndex+samples-1)%samples.
     */
    int startingIndex;
    EmersonPanel panel;
        
    /**
     * Builds a live-sampling frame with zeroed buffers and leaves it hidden; data arrives only
     * once run is started on a thread.
     */
    public EmersonFrame(String[] given_names, String[][] given_data, int[] given_indexes){
            
            this.all_data = given_data;
            this.indexes = given_indexes;
            this.givenNames = given_names;
            
            numberOfSignals = given_indexes.length;
            
            namesOfVariables = new String[given_indexes.length];
             signalDisplayable = new boolean[given_indexes.length];
            for(int i = 0; i < indexes.length; i++){
                    namesOfVariables[i]= all_data[indexes[i]][2];
                    signalDisplayable[i] = true;
            }
            
            // Every slot starts with value 0 and time 0, so each one counts as empty in the bounds
            // scan.
            values = new float[numberOfSignals][samples];
            for(int i = 0; i < numberOfSignals; i++)
                    Arrays.fill(values[i], 0);
            
            timeOfSamples = new long[samples];
            Arrays.fill(timeOfSamples, 0);
            
            dynamicGrid = true;
            dynamicGridMaximum = 0;
            dynamicGridMinimum = 0;
            staticGridMaximum = 100;
            staticGridMinimum = -40;
            startingIndex = 0;
            updatingData = new Boolean(true);
            
            threadLoopGuardian = true;
            frameVisible = true;
            
            //frame options initialization
            setTitle(given_names[0] );
            setSize(400, 400);
            setLocationRelativeTo(null);
           
            // panel
            panel = new EmersonPanel(namesOfVariables,values,timeOfSamples,dynamicGridMaximum,dynamicGridMinimum,
                                                  startingIndex,updatingData, samples,  delay, verticalDashSpacing, horizontalDashSpacing);

            // menu additions
            JMenuBar mb = new JMenuBar();
            // One check box per signal, in the same order as cbMenuItem, which itemStateChanged
            // uses to map a click back to its signal index.
            JMenu signalsMenu = new JMenu(given_names[1]);
            mb.add(signalsMenu);
            cbMenuItem = new JCheckBoxMenuItem[given_indexes.length];
            for(int i = 0; i < namesOfVariables.length; i++){
                   cbMenuItem[i] = new JCheckBoxMenuItem(namesOfVariables[i]);
                   cbMenuItem[i].setSelected(signalDisplayable[i]);
                   cbMenuItem[i].addItemListener(this);
                   signalsMenu.add(cbMenuItem[i]);
            }
            
            JMenu gridMenu = new JMenu(given_names[2]);
            mb.add(gridMenu);
            // Starts selected to match dynamicGrid being true; itemStateChanged flips the flag
            // rather than reading the box.
            gridcbMenuItem = new JCheckBoxMenuItem(given_names[7]);
            gridcbMenuItem.setSelected(true);
            gridcbMenuItem.addItemListener(this);
            gridMenu.add(gridcbMenuItem);
            // actionPerformed tells these items apart only by their text, so labels 3, 4 and 8
            // need to differ when case is ignored.
            JMenuItem grcbMenuItem = new JMenuItem(given_names[8]);
            grcbMenuItem.addActionListener(this);
            gridMenu.add(grcbMenuItem);
            gridMenu.addSeparator();
            grcbMenuItem = new JMenuItem(given_names[3]);
            grcbMenuItem.addActionListener(this);
            gridMenu.add(grcbMenuItem);
            grcbMenuItem = new JMenuItem(given_names[4]);
            grcbMenuItem.addActionListener(this);
            gridMenu.add(grcbMenuItem);
            setJMenuBar(mb);
            
            
            //final adjustments
            getContentPane().add(panel, BorderLayout.CENTER);
            setVisible(false);//by default
            
    }//data + indexes + graphic option constructor
    
    /**
     * Builds a frame that plots recorded arrays once, with no sampling thread; names must match
     * the rows of values, and each row needs one entry per time.
     */
    public EmersonFrame(String[] given_names, String[] given_names_of_input, float[][] given_values, long[] given_times){

        setTitle(given_names[0]);
        setSize(400, 400);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null);
        
        
         // On a length mismatch the constructor returns early, which leaves a titled frame with no
         // panel, menus or data.
         if(given_names_of_input.length != given_values.length){
             System.out.println("Incompatible indexes aborting");
             return;
         }
         
         if(given_values[0].length != given_times.length ){
             System.out.println("Incompatible indexes aborting");
             return;
         }
        
        // The buffer size follows the given data; for example, 50 times give a 50-slot buffer.
        samples = given_times.length;
        delay = 1000;//default value 
        
        this.givenNames = given_names;
        
        numberOfSignals =  given_names_of_input.length;
        
        namesOfVariables =  given_names_of_input;
        signalDisplayable = new boolean[given_names_of_input.length];
        for(int i = 0; i < given_names_of_input.length; i++)
                signalDisplayable[i] = true; 
        
        values =  given_values;
        
        timeOfSamples = given_times;
        
        dynamicGrid = true;
        dynamicGridMaximum = 1;
        dynamicGridMinimum = 0;
        staticGridMaximum = 100;
        staticGridMinimum = -40;
        verticalDashSpacing = 120;
        // Recorded times need not start at slot 0, so the plot starts at the oldest non-zero time.
        startingIndex = extractStartingIndex();
        updatingData = new Boolean(true);
        
        threadLoopGuardian = true;
        frameVisible = true;
        
        // panel
        panel = new EmersonPanel(namesOfVariables, values, timeOfSamples, dynamicGridMaximum, dynamicGridMinimum,
            startingIndex, updatingData, samples,  delay, verticalDashSpacing, horizontalDashSpacing);
        panel.setDisplayDate(true);
        
        // Bounds must be pushed to the panel here, because no sampling loop will do it for this
        // frame.
        extractAndUpdateBounds();
        
        // menu additions
        JMenuBar mb = new JMenuBar();
        JMenu signalsMenu = new JMenu(this.givenNames[1]);
        mb.add(signalsMenu);
        cbMenuItem = new JCheckBoxMenuItem[given_names_of_input.length];
        for(int i = 0; i < namesOfVariables.length; i++){
               cbMenuItem[i] = new JCheckBoxMenuItem(namesOfVariables[i]);
               cbMenuItem[i].setSelected(signalDisplayable[i]);
               cbMenuItem[i].addItemListener(this);
               signalsMenu.add(cbMenuItem[i]);
        }
        
        JMenu gridMenu = new JMenu(this.givenNames[2]);
        mb.add(gridMenu);
        gridcbMenuItem = new JCheckBoxMenuItem(this.givenNames[7]);
        gridcbMenuItem.setSelected(true);
        gridcbMenuItem.addItemListener(this);
        gridMenu.add(gridcbMenuItem);
        JMenuItem grcbMenuItem = new JMenuItem(this.givenNames[8]);
        grcbMenuItem.addActionListener(this);
        gridMenu.add(grcbMenuItem);
        gridMenu.addSeparator();
        grcbMenuItem = new JMenuItem(this.givenNames[3]);
        grcbMenuItem.addActionListener(this);
        gridMenu.add(grcbMenuItem);
        grcbMenuItem = new JMenuItem(this.givenNames[4]);
        grcbMenuItem.addActionListener(this);
        gridMenu.add(grcbMenuItem);
        setJMenuBar(mb);
        
        
        //final adjustments
        getContentPane().add(panel, BorderLayout.CENTER);
        setVisible(true);//by default
     
        
    }//names_of_input + values + times constructor

    /**
     * Sampling loop for the first constructor; it reads all_data and indexes, which only that
     * constructor sets.
     */
    public void run(){ //thread to retrieve signals and update the drawing
        
        int missedSignals;
        boolean firstSample = true;
        
        // Stamping the newest slot with the current time makes the first sample due one delay from
        // now.
        timeOfSamples[(startingIndex+samples-1)%samples] = System.currentTimeMillis();
        
        // Each pass waits until one delay after the newest timestamp, records the due samples and
        // then repaints.
        while(threadLoopGuardian){
            
            //instead of sleep 
            while(delay - (System.currentTimeMillis() - timeOfSamples[(startingIndex+samples-1)%samples]) > delay/10){
                // Sleeps in delay/10 steps while more than a tenth of the delay is left (with
                // delay 2000, 200 ms naps until 200 ms or less remain), and the loop after it
                // spins for the rest so the sample lands near its due time; an interrupt ends the
                // thread.
                try {
                    Thread.sleep(delay/10);
                } catch (InterruptedException q) {
                    System.out.println("Interruption of graphics thread.");
                    return;
                }         
            }
           
            //inactive loop
            while(System.currentTimeMillis() < timeOfSamples[(startingIndex+samples-1)%samples] + delay){}
            
            synchronized(updatingData) {
                
                // Counts the whole delays since the newest sample, at least 1 once the wait is
                // over; for example, newest at 10000, now 14500 and delay 2000 give 2, so two
                // slots get the same reading at 12000 and 14000.
                missedSignals = (int) ((System.currentTimeMillis() - timeOfSamples[(startingIndex+samples-1)%samples])/delay);
                
                for(int kk = 0; kk < missedSignals; kk++){ // in case of lag and missed samples
                 
                    // Parses each signal's current text from column 1; a non-numeric entry throws
                    // NumberFormatException out of run.
                    for(int ii=0; ii < numberOfSignals; ii++)
                        values[ii][startingIndex] = Float.parseFloat(all_data[indexes[ii]][1]);

                    // Each new time is exactly one delay after the previous newest time rather
                    // than the clock reading, so timestamps stay on a fixed grid.
                    timeOfSamples[startingIndex] = timeOfSamples[(startingIndex+samples-1)%samples] + delay;
                    startingIndex = (startingIndex+1)%samples; //for the next ones
                }
    
                // The slot stamped before the loop holds no reading, so on the first pass its time
                // is reset to 0 and it counts as empty; it lies missedSignals slots behind the new
                // startingIndex, for example (1+300-1-1)%300 = 299 after one sample from
                // startingIndex 0.
                if(firstSample){
                     //for delete obsolete samples
                    timeOfSamples[(startingIndex + samples - 1 - missedSignals)%samples] = 0;
                    firstSample = false;
                }
                
                // Recomputed inside the lock so the bounds match the data just written.
                extractAndUpdateBounds();
            }
            
           // Repaints only the area to the right of the left border and color chart.
           panel.repaint(0, panel.borderWidth[0] + panel.sizeOfColorChart.width, 0,
                    panel.getBounds().width - ( panel.borderWidth[0] + panel.sizeOfColorChart.width), panel.getBounds().height);
        }
        
        System.out.println("Death of graphics thread.");
    }

    /**
     * Pushes the vertical bounds and startingIndex to the panel; every caller except the second
     * constructor holds the updatingData lock.
     */
    public void extractAndUpdateBounds() {
      // Seeds both bounds from slot 0 of the first visible signal, whatever that slot's time;
      // all-zero buffers therefore give 0 to 0, and with no visible signal the previous dynamic
      // bounds are kept.
      if(dynamicGrid){ //dynamicMaximum
        for(int m=0;m < numberOfSignals; m++){
            if(signalDisplayable[m]){
                dynamicGridMaximum=values[m][0];//for initialization
                dynamicGridMinimum=values[m][0];
                break;
            }
        } 
        for(int i = 0; i < numberOfSignals; i++){ 
           if(!signalDisplayable[i]) continue;
           for(int j = 0; j < values[i].length; j++){ 
                // Stops a signal's scan at the first zero time and treats the rest as unfilled;
                // for example, times {5,6,0,7} scan only slots 0 and 1.
                if(timeOfSamples[j] == 0) break;
                if(values[i][j] > dynamicGridMaximum) dynamicGridMaximum = values[i][j];//just inequality
                else if(values[i][j] < dynamicGridMinimum) dynamicGridMinimum = values[i][j];
           }
        }
          panel.updateDrawingParameters( dynamicGridMaximum, dynamicGridMinimum, startingIndex);
    }else
      panel.updateDrawingParameters( staticGridMaximum, staticGridMinimum, startingIndex);
        
        //called from set variable values, dynamic grid selected and public constructor
    }
        
    /**
     * Flips the matched flag instead of reading the box state, so the flags follow the boxes only
     * while each change arrives as exactly one event.
     */
    public void itemStateChanged(ItemEvent e) {
        
      synchronized(updatingData) { 
        
            ItemSelectable item = e.getItemSelectable();
            // Signal boxes are matched by identity against cbMenuItem, and any other source is
            // taken to be the grid box.
            if(item != gridcbMenuItem){
              for(int i = 0; i < numberOfSignals; i++) 
                if (item == cbMenuItem[i]) {
                    signalDisplayable[i] = !signalDisplayable[i];
                    break;
                }
            }
            else {
                dynamicGrid = !dynamicGrid;
            }
             
            
            extractAndUpdateBounds();
       }
        panel.repaint(0, panel.borderWidth[0]+ panel.sizeOfColorChart.width, 0,
                    panel.getBounds().width - ( panel.borderWidth[0] + panel.sizeOfColorChart.width), panel.getBounds().height);
}//events

    /**
     * Chooses the action by comparing the item text, ignoring case, with label 3 (horizontal
     * spacing) and label 8 (static bounds); any other item is treated as vertical spacing.
     */
    public void actionPerformed(ActionEvent e) {
        
        String subMenuChoice = ((JMenuItem) e.getSource()).getText();
        
        if(subMenuChoice.equalsIgnoreCase(this.givenNames[3])){

            String hrz_dash_str = JOptionPane.showInputDialog(this,this.givenNames[6]+ horizontalDashSpacing+" )",this.givenNames[3], JOptionPane.PLAIN_MESSAGE);
            
            // Null means the dialog was cancelled; a cancel or invalid input returns before the
            // repaint and keeps the old spacing.
            if(hrz_dash_str == null) return;
            try{
                float hrz_dash_dbl = Float.parseFloat(hrz_dash_str);
                // Zero and negative values are refused; for example, -5 shows label 5 and keeps
                // the spacing.
                if(hrz_dash_dbl <= 0){
                    JOptionPane.showMessageDialog(this,this.givenNames[5]); 
                    return;
                }
                else{
                    synchronized(updatingData) { //synchronization to allow away times
                        horizontalDashSpacing = hrz_dash_dbl;
                        panel.updateGridParameters( verticalDashSpacing, horizontalDashSpacing);
                    }
                }
            } catch(NumberFormatException q){
                JOptionPane.showMessageDialog(this, this.givenNames[5]);
                q.printStackTrace();
                return;
            }// codes for positive double validation. keep the value otherwise
        } 
        else if(subMenuChoice.equalsIgnoreCase(this.givenNames[8]))
                requestNewStaticBounds(false); 
            else{
                        String vrt_dash_str = JOptionPane.showInputDialog(this,this.givenNames[6]+ verticalDashSpacing + " )",this.givenNames[4], JOptionPane.PLAIN_MESSAGE);
        
                        if(vrt_dash_str == null) return;
                        try{
                            // Vertical spacing must parse as an int, so 2.5 is refused here
                            // although horizontal spacing accepts it.
                            int vrt_dash_int = Integer.parseInt(vrt_dash_str);
                            if(vrt_dash_int <= 0){
                                JOptionPane.showMessageDialog(this, this.givenNames[5]); 
                                return;
                            }
                            else{

                                    synchronized(updatingData) { //synchronization to allow away times
                                        verticalDashSpacing = vrt_dash_int;
                                        panel.updateGridParameters( verticalDashSpacing, horizontalDashSpacing);
                                    }
                              }
                        } catch(NumberFormatException q){
                                 JOptionPane.showMessageDialog(this,this.givenNames[5]);
                                 q.printStackTrace();
                                 return;
                        }// codes for positive int validation. keep the value otherwise
            }//codes for positive double/int validation
        // Reached after a valid spacing change or after the bounds dialogs, whatever those dialogs
        // returned.
        panel.repaint(0, panel.borderWidth[0]+ panel.sizeOfColorChart.width, 0,
                    panel.getBounds().width - (panel.borderWidth[0] + panel.sizeOfColorChart.width), panel.getBounds().height);
    }


/**
 * With auto true, a yes/no prompt showing the current bounds comes first, and any answer but yes
 * leaves the bounds alone.
 */
public void requestNewStaticBounds(boolean auto){ //better set static grid when grid function is on
    
       if(auto && JOptionPane.showConfirmDialog(EmersonFrame.this,this.givenNames[11] + staticGridMinimum + " & "+ staticGridMaximum + ")",this.givenNames[8], JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        return;//the values aren't changed
       else{
                                       
                                       
         String bound_str = JOptionPane.showInputDialog(EmersonFrame.this,this.givenNames[9],this.givenNames[8], JOptionPane.PLAIN_MESSAGE);
         float newMaximum;
         float newMinimum;
         
         // A cancel or non-numeric text at either prompt leaves both bounds unchanged, since
         // nothing is stored until both values parse.
         if(bound_str == null) return;
         
         try{
           newMinimum = Float.parseFloat(bound_str);
         } catch(NumberFormatException q){
                JOptionPane.showMessageDialog(EmersonFrame.this,this.givenNames[5]);
                q.printStackTrace();
                return;
         }
             
         bound_str = JOptionPane.showInputDialog(EmersonFrame.this,this.givenNames[10],this.givenNames[8], JOptionPane.PLAIN_MESSAGE);
             
         if(bound_str == null) return;
         
         try{
           newMaximum = Float.parseFloat(bound_str);
         } catch(NumberFormatException q){
                JOptionPane.showMessageDialog(EmersonFrame.this,this.givenNames[5]);
                q.printStackTrace();
                return;
         }
         
         // Swaps reversed input; for example, 50 then 10 becomes minimum 10 and maximum 50.
         if(newMinimum > newMaximum){ 
           float c;
           c = newMinimum;
           newMinimum = newMaximum;
           newMaximum = c;
         }//assuring newMinimum <= newMaximum
         
         synchronized(updatingData) { //synchronization to allow away times
            staticGridMinimum = newMinimum;
            staticGridMaximum = newMaximum;
                // While the dynamic grid is on, the new bounds are only stored, and they take
                // effect when the grid box switches to static.
                if(!dynamicGrid)
                 panel.updateDrawingParameters( staticGridMaximum, staticGridMinimum, startingIndex);
         }
        }
    
}//this method allows users to adjust static grid values

/**
 * Returns the slot with the smallest non-zero time, so {700, 0, 300, 900} gives 2; if slot 0
 * itself holds 0, no positive time compares smaller and 0 is returned.
 */
public int extractStartingIndex(){ //index of the oldest non-empty sample
    int sI = 0;
    for(int j = 1; j < timeOfSamples.length; j++)
        if(timeOfSamples[j] != 0 && timeOfSamples[j] < timeOfSamples[sI]) sI = j;
    
    return sI;
    
    
}
}
