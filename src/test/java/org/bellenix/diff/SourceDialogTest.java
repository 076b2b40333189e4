/*
 * Fills the SourceDialog as a user would and checks the StringArraySource that OK produces. fill()
 * types into the two combo box editors, sets the private left line range field by reflection, and
 * can pick the command radio button; ok() then clicks OK and loads the strings. The cases are a
 * file with a line range, a range that is not numbers (reported in a message box, with no source
 * made), and a left side that is a shell command whose output becomes the lines. Each dialog gets
 * its own DiffTool, and every frame is disposed after each test.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SourceDialogTest {
    /**
     * Loaded lines end with the platform line separator.
     */
    private static final String SEP = System.getProperty("line.separator");

    @BeforeClass
    public static void home() throws IOException {
        DiffRunnerTest.home();
    }

    @After
    public void closeWindows() throws Exception {
        new DiffToolTest().closeWindows();
    }

    /**
     * Text goes into the combo box's editor field, as typing would put it.
     */
    static void type(JComboBox box, String text) {
        ((JTextComponent) box.getEditor().getEditorComponent()).setText(text);
    }

    // fills the dialog as a user would
    static SourceDialog fill(final String left, final String right, final String left_lines, final boolean command)
            throws Exception {
        // A one-element array lets the lambda hand back the dialog it built on the event thread.
        final SourceDialog[] dialog = new SourceDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new SourceDialog(new DiffTool());
            if (command)
                ((JRadioButton) DiffToolTest.find(dialog[0], JRadioButton.class, new ArrayList()).get(0)).doClick();
            type(dialog[0].first_cb, left);
            type(dialog[0].second_cb, right);
            try {
                // The left line range field is private, so it is set by reflection.
                Field field = SourceDialog.class.getDeclaredField("_first_line_field");
                field.setAccessible(true);
                ((JTextField) field.get(dialog[0])).setText(left_lines);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return dialog[0];
    }

    // fills the dialog, then presses OK
    static StringArraySource ok(String left, String right, String left_lines, boolean command) throws Exception {
        final SourceDialog[] dialog = {fill(left, right, left_lines, command)};
        // The click runs on the event thread, and the test waits for it to finish.
        SwingUtilities.invokeAndWait(() -> dialog[0].ok_button.doClick());
        assertEquals(left, dialog[0].getFirstText());
        assertEquals(right, dialog[0].getSecondText());
        StringArraySource source = dialog[0].getSource();
        // Lines and sizes can be read only after loadStrings.
        source.loadStrings();
        return source;
    }

    static Object[] firstLines(StringArraySource source) {
        Object[] lines = new Object[source.firstSize()];
        for (int i = 0; i < lines.length; i++)
            lines[i] = source.getFirst(i);
        return lines;
    }

    @Test
    public void typedFilesWithALineRange() throws Exception {
        String left = DiffRunnerTest.file("a", "1\n2\n3\n4\n").getPath();
        String right = DiffRunnerTest.file("b", "x\ny\n").getPath();
        StringArraySource source = ok(left, right, "2-3", false);
        assertEquals(Arrays.asList("2" + SEP, "3" + SEP), Arrays.asList(firstLines(source)));
        assertEquals(2, source.secondSize());
        // _first_from records where the range starts, here 2.
        assertEquals(2, source._first_from);
        // The files just used come first in the history.
        assertEquals(left, DiffOptions.getInstance().getLeftFiles().get(0));
        assertEquals(right, DiffOptions.getInstance().getRightFiles().get(0));
    }

    @Test
    public void aLineRangeThatIsNoNumbersIsReported() throws Exception {
        String left = DiffRunnerTest.file("a", "1\n2\n3\n").getPath();
        // Spaces around the dash are accepted.
        assertEquals(Arrays.asList("2" + SEP, "3" + SEP), Arrays.asList(firstLines(ok(left, left, "2 - 3", false))));
        final SourceDialog dialog = fill(left, left, "2-", false);
        // invokeLater instead of invokeAndWait: the message box is modal and would block the
        // click, so the test polls the windows for it for up to five seconds.
        SwingUtilities.invokeLater(() -> dialog.ok_button.doClick());
        JOptionPane message = null;
        for (int i = 0; i < 50 && message == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window.isShowing() && !DiffToolTest.find(window, JOptionPane.class, new ArrayList()).isEmpty())
                    message = (JOptionPane) DiffToolTest.find(window, JOptionPane.class, new ArrayList()).get(0);
        }
        // "2-" has no end, so the dialog reports the range text as it was typed.
        assertEquals("2- is not a range of line numbers.", message.getMessage());
        final Window shown = SwingUtilities.getWindowAncestor(message);
        SwingUtilities.invokeAndWait(() -> shown.dispose());
        // With the range refused, no source is made.
        assertNull(dialog.getSource());
    }

    @Test
    public void aCommandSideGivesItsOutput() throws Exception {
        String right = DiffRunnerTest.file("b", "x\n").getPath();
        // In command mode the left text "echo one two" runs as a command. Its one line of output
        // becomes the left side, and the empty range keeps all of it.
        StringArraySource source = ok("echo one two", right, "", true);
        assertEquals(Arrays.asList("one two" + SEP), Arrays.asList(firstLines(source)));
    }
}
