/*
 * A Swing applet whose constructor places one button and starts a background thread that opens two
 * fixed text files and passes both readers to DiffTool.doDiff with display labels. addFirstFile
 * and addSecondFile store a FileReader and a description in fields that this thread then reads.
 * The button handler and doDiff have empty bodies.
 */
package org.bellenix.diff.Test;

import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.FileReader;

import javax.swing.JApplet;
import javax.swing.JButton;

import org.bellenix.diff.DiffException;
import org.bellenix.diff.DiffOptions;
import org.bellenix.diff.DiffStarter;
import org.bellenix.diff.DiffTool;
import org.bellenix.diff.StringArraySource;

public class jDiffTester extends JApplet {


  DiffStarter diff = null;
    JButton jButton1 = null;
    FileReader firstFile = null;
    FileReader secondFile = null;
    String firstName = null;
    String secondName = null;
    private DiffOptions options;
  private StringArraySource source = null;
  

    public jDiffTester() throws HeadlessException {
       try {
           // Any exception from the layout setup is printed rather than thrown, so construction
           // still succeeds.
           jbInit();
       }
       catch(Exception ex) {
           ex.printStackTrace();
       }
    }

    private void jbInit() throws Exception {
        jButton1 = new JButton();
        // These absolute bounds take effect only because the content pane's layout is set to null
        // below.
        jButton1.setBounds(new Rectangle(130, 108, 141, 66));
        jButton1.setText("jButton1");
        jButton1.addActionListener(new
            jDiffTester_jButton1_actionAdapter(this));
        getContentPane().setLayout(null);
        getContentPane().add(jButton1, null);
      new Thread(new Runnable(){
        public void run() {
          jDiffTester.this.addFirstFile("c:\\File1.txt", null, "File one (version 2)");
          jDiffTester.this.addSecondFile("c:\\File2.txt", null, "File Two (version 11)");
          try {
            // The labels passed here are fixed strings; the descriptions stored in firstName and
            // secondName are not used.
            DiffTool.doDiff(jDiffTester.this.firstFile,jDiffTester.this.secondFile,"File 1","File 2",null);
          }
          catch(DiffException de) {
            de.printStackTrace();
          }
        }
      }).start(); 
    }

    public void jButton1_actionPerformed(ActionEvent e) {

    }




    public void doDiff() {
    }

 

    public StringArraySource getSource() {
      return source;
    }
    public void addFirstFile(String path, String filename, String description) {
        if(path != null) {
            try {
                // If the file can't be opened, the exception is ignored and firstFile keeps its
                // previous value, null on first use, which doDiff then receives.
                firstFile = new FileReader(path);
            } catch(FileNotFoundException e) {
            }
        }
        // The description is stored even when path is null or opening fails.
        firstName = description;
      
    }

    public void addSecondFile(String path, String filename, String description) {
        if(path != null) {
            try {
                secondFile = new FileReader(path);
            } catch(FileNotFoundException e) {
            }
        }
        secondName = description;
    }
}
