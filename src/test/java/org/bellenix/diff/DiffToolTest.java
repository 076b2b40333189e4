/*
 * Drives the DiffTool window: opening it through main or doDiff, stepping between differences from
 * the View menu, diffing a selected excerpt, and painting the difference bar. Components are found
 * by walking the container tree with find(). Work that touches Swing runs on the event thread
 * through invokeAndWait. After each test every frame is disposed, so showing() finds only the
 * window that test opened.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DiffToolTest {
    @BeforeClass
    public static void home() throws IOException {
        DiffRunnerTest.home();
    }

    @After
    public void closeWindows() throws Exception {
        // Each test opens its own DiffTool, so every frame goes before the next test looks for
        // one.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames())
                frame.dispose();
        });
    }

    static String file(String name, String text) throws IOException {
        return DiffRunnerTest.file(name, text).getPath();
    }

    static DiffTool showing() throws Exception {
        // An empty task waits until the events queued so far have run, so the window that main
        // opened is showing before the frames are scanned. Returns null if none is.
        SwingUtilities.invokeAndWait(() -> {});
        for (Frame frame : Frame.getFrames())
            if (frame instanceof DiffTool && frame.isShowing())
                return (DiffTool) frame;
        return null;
    }

    // every component of that type inside the container, in order
    static List find(Container container, Class type, List found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                found.add(c);
            // Swing components are themselves Containers, so the walk goes down through every
            // nested panel.
            if (c instanceof Container)
                find((Container) c, type, found);
        }
        return found;
    }

    static int caretLine(JTextArea pane) {
        // The caret offset is turned into a line index through the document's root element.
        return pane.getDocument().getDefaultRootElement().getElementIndex(pane.getCaretPosition());
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() throws Exception {
        DiffTool.main(new String[] {file("l", "a\nb\nc\nd\ne\nf\ng\n"), file("r", "a\nB\nc\nd\ne\nF\ng\n")});
        DiffTool tool = showing();
        final JTextArea left = (JTextArea) find(tool, DiffComponent.SourcePane.class, new ArrayList()).get(0);
        // Menu 1 is View. Item 0 steps to the next difference and item 1 to the previous one:
        // starting from 1, the clicks give 5, 5 (already at the last), 1, and 1 (already at the
        // first).
        final JMenu view = tool.getJMenuBar().getMenu(1);
        // the window opens at the first difference
        for (int i = 0; i < 50 && caretLine(left) != 1; i++)
            Thread.sleep(100);
        final List lines = new ArrayList();
        SwingUtilities.invokeAndWait(() -> {
            lines.add(caretLine(left));
            for (int i : new int[] {0, 0, 1, 1}) {
                view.getItem(i).doClick();
                lines.add(caretLine(left));
            }
        });
        assertEquals(Arrays.asList(1, 5, 5, 1, 1), lines);
        // short texts: the diff component still answers its own height, which Swing paints by
        DiffComponent component = (DiffComponent) find(tool, DiffComponent.class, new ArrayList()).get(0);
        // getSize().height and getHeight() must agree even when the text is shorter than the view.
        assertEquals(component.getSize().height, component.getHeight());
    }

    @Test
    public void differenceBarDrawsTheVisibleAreaInItsOwnCoordinates() {
        DoubleDifferenceBar bar = new DoubleDifferenceBar();
        // The bar sits at x 40 but is painted into an image only its own 20 pixels wide, so the
        // check at column 0 only passes if drawing starts at the bar's own left edge.
        bar.setBounds(40, 0, 20, 100);
        bar.setVisibleLines(10, 30);
        BufferedImage image = new BufferedImage(20, 100, BufferedImage.TYPE_INT_RGB);
        bar.paintChildren(image.getGraphics());
        // Row 20 lies inside the visible area set above, which is drawn in blue.
        assertEquals(Color.blue.getRGB(), image.getRGB(0, 20));
    }

    @Test
    public void diffSelectionShowsTheExcerptWithItsLineNumbers() throws Exception {
        String one = file("l", "a\nb\nc\nx\ny\nd\np\ne\n");
        // Differences: b against B and B2, x and y against X, p against P and P2.
        String two = file("r", "a\nB\nB2\nc\nX\nd\nP\nP2\ne\n");
        // The pair is run both ways round, so each side takes the padding in turn.
        String[][] pairs = {{one, two}, {two, one}};
        for (int i = 0; i < pairs.length; i++) {
            DiffTool.main(pairs[i]);
            final DiffTool tool = showing();
            // left text, left line numbers, right text, right line numbers
            final List areas = find(tool, JTextArea.class, new ArrayList());
            final List before = new ArrayList();
            final List after = new ArrayList();
            // from the second line to the end of the last on both sides: the excerpt has the same differences
            SwingUtilities.invokeAndWait(() -> {
                for (Object area : areas)
                    before.add(((JTextArea) area).getText());
                ((JTextArea) areas.get(0)).select(2, ((String) before.get(0)).length() - 1);
                ((JTextArea) areas.get(2)).select(2, ((String) before.get(2)).length() - 1);
                // The action is called directly, with a null event.
                tool.diffSelectionAction.actionPerformed(null);
                for (Object area : areas)
                    after.add(((JTextArea) area).getText());
            });
            for (int k = 0; k < 4; k++) {
                String text = (String) before.get(k);
                // Text areas (even k) lose their final newline, while line-number areas keep
                // theirs. Each area must then hold what it held before from its second line on, so
                // the excerpt keeps the original line numbers.
                int end = k % 2 == 0 ? text.length() - 1 : text.length();
                assertEquals(text.substring(text.indexOf('\n') + 1, end), after.get(k));
            }
            // Closed between the two rounds so that showing() returns the window just opened.
            closeWindows();
        }
    }

    @Test
    public void doDiffOpensTheWindowWithBothTexts() throws Exception {
        // The second reader, "x\nz", ends up in the first array and the first reader, "x\ny", in
        // the second.
        DiffTool.doDiff(new FileReader(file("second", "x\ny\n")), new FileReader(file("first", "x\nz\n")),
                        "Second", "First", null);
        DiffTool tool = showing();
        assertNotNull(tool);
        // The lines come back ending with the platform line separator, not with the "\n" that was
        // written.
        String separator = System.getProperty("line.separator");
        assertEquals(Arrays.asList("x" + separator, "z" + separator), tool.getFirstArray());
        assertEquals(Arrays.asList("x" + separator, "y" + separator), tool.getSecondArray());
    }
}
