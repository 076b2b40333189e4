/*
 * Modal dialog with one row per difference type, each holding a label, a colour swatch button and
 * a Default button. Choosing a colour or pressing Default only changes a swatch's background.
 * Nothing is stored until OK copies every swatch colour into DiffBlock.setColor in TYPES order and
 * sets the flag that isOk reports. Cancel, Escape or closing the window leave that flag false.
 * Because the dialog is modal, showing it blocks until it is hidden.
 */
package org.bellenix.diff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Lets the user choose the colour of each kind of difference.
 * OK stores the chosen colours through DiffBlock.setColor.
 */
public class PropertiesDialog extends JDialog {
    /**
     * Row order: colorButtons[i] holds the swatch for TYPES[i], and okAction relies on that
     * pairing when it saves.
     */
    private static final DiffBlock.Type[] TYPES = {
        DiffBlock.CHANGED, DiffBlock.RIGHTONLY, DiffBlock.LEFTONLY, DiffBlock.PADDING, DiffBlock.HDIFF
    };

    /**
     * The swatch backgrounds hold the pending colours; init fills this array.
     */
    JButton[] colorButtons = new JButton[TYPES.length];
    /**
     * Only okAction sets this, so it stays false after Cancel, Escape or closing the window.
     */
    private boolean ok = false;

    AbstractAction okAction = new AbstractAction() {
        {
            putValue(Action.NAME, "OK");
        }

        public void actionPerformed(ActionEvent ev) {
            // Every type is written, including those the user never changed.
            for (int i = 0; i < TYPES.length; i++)
                DiffBlock.setColor(TYPES[i], colorButtons[i].getBackground());
            ok = true;
            closeWindow();
        }
    };

    AbstractAction cancelAction = new AbstractAction() {
        {
            putValue(Action.NAME, "Cancel");
        }

        public void actionPerformed(ActionEvent ev) {
            closeWindow();
        }
    };

    public PropertiesDialog(Frame frame) {
        // The true argument makes the dialog modal.
        super(frame, "Properties", true);
        init();
    }

    private void init() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEtchedBorder());
        for (int i = 0; i < TYPES.length; i++) {
            final DiffBlock.Type type = TYPES[i];
            // The blank text gives the button some width, so its background shows as a swatch.
            final JButton colorButton = new JButton("        ");
            colorButton.setBackground(DiffBlock.getColor(type));
            colorButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // showDialog returns null when the chooser is cancelled, and then the swatch
                    // keeps its old colour.
                    Color color = JColorChooser.showDialog(PropertiesDialog.this, DiffBlock.getName(type),
                                                           colorButton.getBackground());
                    if (color != null)
                        colorButton.setBackground(color);
                }
            });
            JButton defaultButton = new JButton(new AbstractAction() {
                {
                    putValue(Action.NAME, "Default");
                }

                public void actionPerformed(ActionEvent ev) {
                    // This changes only the swatch; the default is stored only if OK is pressed
                    // afterwards.
                    colorButton.setBackground(DiffBlock.getDefaultColor(type));
                }
            });
            colorButtons[i] = colorButton;
            // The label sits in column 0 of row i and has weightx 1.0, so it takes all extra width
            // and keeps the buttons at their natural size.
            contentPanel.add(new JLabel(DiffBlock.getName(type)), new GridBagConstraints(0, i, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
            contentPanel.add(colorButton, new GridBagConstraints(1, i, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
            contentPanel.add(defaultButton, new GridBagConstraints(2, i, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        buttonPanel.add(new JButton(okAction));
        buttonPanel.add(new JButton(cancelAction));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Pressing Escape anywhere in the focused window runs cancelAction through the "cancel"
        // key.
        getRootPane().getActionMap().put("cancel", cancelAction);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "cancel");
    }

    private void closeWindow() {
        // Hiding the dialog ends the modal wait of the code that showed it, and dispose then
        // releases its window resources.
        setVisible(false);
        dispose();
    }

    public boolean isOk() {
        return ok;
    }
}
