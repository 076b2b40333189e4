/*
 * Builds a modal find dialog for a text component and, when the user confirms, turns the typed
 * pattern and option choices into a SearchCommand. The caller constructs the dialog, shows it, and
 * after it closes reads getCommand, which stays null if the dialog was cancelled. Patterns that
 * produced a command are kept in a history shared by every instance, most recent first and at most
 * ten entries, which feeds the editable combo box. The Find action is enabled only while the
 * pattern field holds text, and Enter and Escape are bound at window level to Find and Cancel.
 */
package org.bellenix.diff;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.bellenix.diff.search.SearchCommand;
import org.bellenix.diff.search.SearchCommandFactory;
import org.bellenix.diff.search.TextSearch;

public class FindDialog extends JDialog {
    private Frame _parent;

    /**
     * Result read by getCommand. It is set by findAction, which may also leave it null when the
     * factory returns no command.
     */
    private SearchCommand _find = null;
    private JTextComponent _text_component;
    private PatternComboBox patternField;
    private JCheckBox wholeWordsField;
    private JCheckBox regexField;
    private JCheckBox ignoreCaseField;
    private JRadioButton forwardButton;
	
    private AbstractAction findAction = new AbstractAction() {
        {
            putValue(Action.NAME, "Find");
            putValue(Action.SHORT_DESCRIPTION, "Find Text");
            putValue(Action.LONG_DESCRIPTION, "Find Text");
        }

        public void actionPerformed(ActionEvent ev) {
            // Ignores invocations while disabled, which is whenever the pattern field is empty.
            if (!isEnabled())
                return;
            // With the history popup open, the first Enter only closes the popup; a second one
            // runs the search.
            if (patternField.isPopupVisible()) {
                patternField.setPopupVisible(false);
                return;
            }
            // Reads the editor's live text rather than the selected item, so text that is typed
            // but not yet committed to the combo box is used.
            String pattern =
                ((JTextComponent)patternField.
                 getEditor().getEditorComponent()).getText();
            TextSearch ts = 
                new TextSearch(pattern,
                               wholeWordsField.isSelected(),
                               ignoreCaseField.isSelected());
            _find = SearchCommandFactory.createCommand(ts, forwardButton.isSelected() ? 
                                                       SearchCommandFactory.FORWARD :
                                                       SearchCommandFactory.BACKWARD);
            // Only patterns that yielded a command enter the history; the dialog closes in either
            // case.
            if (_find != null)
                putPattern(pattern, _history_list);
            FindDialog.this.closeWindow();
        }
    };

    static private final int PREFERRED_FIND_COMBOBOX_WIDTH;
	
    static {
        // Caps the pattern box at a third of the screen width so long history entries do not
        // stretch the dialog.
        PREFERRED_FIND_COMBOBOX_WIDTH =
            Toolkit.getDefaultToolkit().getScreenSize().width/3;
    }

    /**
     * Static, so the history carries over between dialogs; putPattern keeps it free of duplicates
     * and at most HISTORY_SIZE long.
     */
    private static List _history_list = new LinkedList();
    private static final int HISTORY_SIZE = 10;

	
    public FindDialog(Frame frame, JTextComponent text_component) {
        super(frame, "Find...", true);

        _parent = frame;
        _text_component = text_component;
		
        init();
    }
	
    /**
     * Moves or inserts the pattern at the front. Example: [a, b, c] with b becomes [b, a, c]. A
     * full list of ten given a new pattern drops the entry at index 9 before inserting.
     */
    private void putPattern(String pattern, List history) {
        int where = history.indexOf(pattern);
        if (where != -1) {
            history.remove(where);
        } else if (history.size() == HISTORY_SIZE) {
            history.remove(HISTORY_SIZE - 1);
        }
        history.add(0, pattern);
    }
	
    private void init() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        contentPanel.setBorder(BorderFactory.createEtchedBorder());

        JPanel subCP = new JPanel();
        subCP.setLayout(new GridBagLayout());
        JLabel l =  new JLabel("Find:");
        patternField = new PatternComboBox();
        patternField.setName("pattern");
        l.setLabelFor(patternField);

        patternField.setEditable(true);

        // A single-line selection in the text is pushed into the history and preselected with its
        // text highlighted, so typing replaces it. Otherwise the field starts from the history
        // model with nothing preselected.
        String selection = _text_component.getSelectedText();
        JTextComponent editor;
        if(selection != null && selection.indexOf(System.getProperty("line.separator")) == -1) {
            putPattern(selection, _history_list);
            patternField.setModel(new UnmodifiableModel(_history_list));
            patternField.setSelectedIndex(0);
            editor = (JTextComponent)patternField.getEditor().getEditorComponent();
            editor.selectAll();
        } else {
            patternField.setModel(new UnmodifiableModel(_history_list));
            editor = 
                (JTextComponent)patternField.getEditor().getEditorComponent();
        }

        new ComboBoxAutoCompleteMgr(patternField);
		
        KeyStroke returnStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // Binds Enter inside the combo box's editor to findAction, in addition to the window-level
        // binding below.
        editor.getKeymap().addActionForKeyStroke(returnStroke, findAction);
		
        // The same constraints object is reused for each cell, so each field that matters is set
        // again every time. The label keeps the default fill of none, while the field in column 1
        // takes all spare width.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(2, 2, 2, 2);
        subCP.add(l, c);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        subCP.add(patternField, c);

        // The label-and-field row spans both columns of the content panel's first row.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(subCP, c);

        Border b = BorderFactory.createEtchedBorder();
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBorder(BorderFactory.createTitledBorder(b, "Options",
                                                     TitledBorder.LEFT, TitledBorder.TOP));

        ignoreCaseField = new JCheckBox("Ignore Case");
        ignoreCaseField.setName("ignore case");
        p.add(ignoreCaseField);
        wholeWordsField = new JCheckBox("Whole Words");
        wholeWordsField.setName("whole words");
        p.add(wholeWordsField);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Options and Direction share the second row equally through weightx 0.5 each.
        c.weightx = 0.5;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        contentPanel.add(p, c);

        JPanel directionPanel = new JPanel();
        directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.Y_AXIS));
        directionPanel.setBorder(BorderFactory.createTitledBorder(b, 
                                                                  "Direction",
                                                                  TitledBorder.LEFT, TitledBorder.TOP));

        forwardButton = new JRadioButton("Forward");
        forwardButton.setSelected(true);
        forwardButton.setName("forward");
        directionPanel.add(forwardButton);

        JRadioButton backwardButton = new JRadioButton("Backward");
        backwardButton.setName("backward");
        directionPanel.add(backwardButton);

        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.5;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        contentPanel.add(directionPanel, c);
		
        // Grouping makes Forward and Backward mutually exclusive; findAction reads only
        // forwardButton.
        ButtonGroup bg = new ButtonGroup();
        bg.add(forwardButton);
        bg.add(backwardButton);

        AbstractAction cancelAction =
            new AbstractAction() {
                {
                    putValue(Action.NAME, "Cancel");
                    putValue(Action.SHORT_DESCRIPTION, "Cancel");
                    putValue(Action.LONG_DESCRIPTION, "Cancel");
                }

                public void actionPerformed(ActionEvent ev) {
                    FindDialog.this.closeWindow();
                }
            };

        JButton findButton = new JButton(findAction);
        JButton cancelButton = new JButton(cancelAction);
		
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        buttonPanel.add(findButton);
        buttonPanel.add(cancelButton);
        // Clicking Find or Cancel does not wait for an input verifier on the focused component to
        // accept its value.
        findButton.setVerifyInputWhenFocusTarget(false);
        cancelButton.setVerifyInputWhenFocusTarget(false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
        // Tracks the editor document rather than the combo box selection, so enabling follows
        // every keystroke.
        findAction.setEnabled(editor.getDocument().getLength() > 0);
        editor.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        enableFind(e.getDocument());
                    }
                    
                    public void removeUpdate(DocumentEvent e) {
                        enableFind(e.getDocument());
                    }
                    
                    public void changedUpdate(DocumentEvent e) {
                        enableFind(e.getDocument());
                    }
                    
                    private void enableFind(Document d ) {
                        findAction.setEnabled(d.getLength() > 0);
			}});
		
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put("find", findAction);
        actionMap.put("cancel", cancelAction);
        // A ComponentInputMap registered for WHEN_IN_FOCUSED_WINDOW makes Enter and Escape fire
        // from any focused child of the dialog.
        InputMap inputMap = new ComponentInputMap(getRootPane());
        getRootPane().setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW,
                                  inputMap);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                     "find");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                     "cancel");
    }
	
    /**
     * Hides and releases the dialog; because the dialog is modal, hiding it also returns control
     * to the code that showed it.
     */
    private void closeWindow() {
        setVisible(false);
        dispose();
    }
	
    public SearchCommand getCommand() {
        return _find;
    }

    class PatternComboBox extends JComboBox {
        PatternComboBox() {
            super();
            // Escape must not be consumed by the combo box, so the dialog's cancel action gets it
            getInputMap(JComboBox.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                    "aint_no_such_action");
        }

        /**
         * Caps only the width; the height is left to the look and feel.
         */
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            if (d != null)
                d.width = Math.min(d.width, PREFERRED_FIND_COMBOBOX_WIDTH);
            return d;
        }
	}
}
