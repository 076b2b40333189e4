/*
 * Checks the PropertiesDialog colour settings for Changed blocks. OK applies the chosen colour to
 * DiffBlock and stores it in DiffOptions as a string that Color.decode reads back. Cancel leaves
 * the colour as it was. The Default button brings back the default colour. A DiffTool owns each
 * dialog. Because DiffBlock's colours are set through static calls and shared by all tests,
 * restore() resets Changed to its default and then disposes the tool.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PropertiesDialogTest {
    private final DiffTool tool = new DiffTool();

    @BeforeClass
    public static void home() throws IOException {
        DiffRunnerTest.home();
    }

    @After
    public void restore() throws Exception {
        DiffBlock.setColor(DiffBlock.CHANGED, DiffBlock.getDefaultColor(DiffBlock.CHANGED));
        SwingUtilities.invokeAndWait(() -> tool.dispose());
    }

    @Test
    public void okAppliesTheChosenColourAndCancelKeepsIt() {
        PropertiesDialog dialog = new PropertiesDialog(tool);
        // colorButtons[0] is the Changed button, and the dialog takes the chosen colour from its
        // background.
        dialog.colorButtons[0].setBackground(Color.BLUE);
        dialog.okAction.actionPerformed(null);
        assertTrue(dialog.isOk());
        assertEquals(Color.BLUE, DiffBlock.getColor(DiffBlock.CHANGED));
        assertEquals(Color.BLUE, Color.decode(DiffOptions.getInstance().getProperty("Changed")));

        dialog = new PropertiesDialog(tool);
        dialog.colorButtons[0].setBackground(Color.GREEN);
        // The green chosen before Cancel is thrown away; Changed stays blue.
        dialog.cancelAction.actionPerformed(null);
        assertFalse(dialog.isOk());
        assertEquals(Color.BLUE, DiffBlock.getColor(DiffBlock.CHANGED));

        dialog = new PropertiesDialog(tool);
        // In tree order the second JButton is the Default button for the Changed row, as the text
        // check confirms.
        JButton changedDefault = (JButton) DiffToolTest.find(dialog, JButton.class, new ArrayList()).get(1);
        assertEquals("Default", changedDefault.getText());
        changedDefault.doClick();
        dialog.okAction.actionPerformed(null);
        // That default is pure red, so OK after Default replaces the blue set earlier.
        assertEquals(new Color(255, 0, 0), DiffBlock.getColor(DiffBlock.CHANGED));
    }
}
