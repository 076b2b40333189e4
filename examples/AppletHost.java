// Stands in for the applet host (a browser or appletviewer, which this JDK no longer has):
// it creates the jDiffTester applet, puts it in a frame and calls init() and start() as a
// browser would. The applet diffs the files "c:\File1.txt" and "c:\File2.txt" in the
// working folder through DiffTool.doDiff.
// Run from that folder: java -cp target/classes examples/AppletHost.java
import javax.swing.JFrame;

import org.bellenix.diff.Test.jDiffTester;

public class AppletHost {
    public static void main(String[] args) {
        jDiffTester applet = new jDiffTester();
        JFrame frame = new JFrame("jDiffTester");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(applet);
        applet.init();
        applet.start();
        frame.setSize(400, 300);
        frame.setVisible(true);
    }
}
