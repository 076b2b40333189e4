/*
 * Checks that pressing Enter in the FindDialog's field builds a search command only when the field
 * holds text, and that the command then selects the match in the text area. The dialog is built
 * and driven on the event thread; it is never shown.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FindDialogTest {
    // Enter in the Find field, through the field's and the combo box's key bindings
    static void enter(JTextField field) {
        // Sends the key press straight to the field through the focus manager, so the key bindings
        // fire even though the dialog has no focus.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(field,
            new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    }

    @Test
    public void enterOnAnEmptyFieldGivesNoSearch() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextArea text = new JTextArea("one two");
            FindDialog dialog = new FindDialog(null, text);
            JTextField field = (JTextField) DiffToolTest.find(dialog, JTextField.class, new ArrayList()).get(0);
            enter(field);
            // With the field empty, Enter leaves no command.
            assertNull(dialog.getCommand());
            field.setText("two");
            enter(field);
            // The command returns true and selects the first "two" in "one two".
            assertTrue(dialog.getCommand().execute(text));
            assertEquals("two", text.getSelectedText());
        });
    }
}
