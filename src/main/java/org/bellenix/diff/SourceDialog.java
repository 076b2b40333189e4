/*
 * Shows a modal dialog that collects two comparison inputs, left and right, each either a file
 * path or a shell command, with an optional line range per side. The Select buttons pick files,
 * and the Command/File radio buttons set which kind each side is. Edits to each combo box's editor
 * text update the shared one-element flags left_empty and right_empty, which enable or disable OK.
 * When OK succeeds, onOK validates the input, records both entries in DiffOptions and builds an
 * anonymous StringArraySource whose load() reads the files or runs the commands. Callers read
 * getSource() after the dialog closes; it stays null after Cancel or a window close.
 */
package org.bellenix.diff;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.bellenix.diff.util.OsGuiHelper;

public class SourceDialog extends JDialog {

	/**
	 * Cap used by putName: a list already holding this many names drops its last entry before the
	 * new name is inserted at the front.
	 */
	private static final int HISTORY_SIZE = 10;
	
	/**
	 * Assigned only at the end of a successful onOK, so null tells the caller that nothing was
	 * chosen.
	 */
	private StringArraySource source = null;
	
	/**
	 * Raw editor text captured in onOK; it is a path or a command line, depending on the matching
	 * radio flag.
	 */
	String first_text = "";
	String second_text = "";
	
	/**
	 * Computed once, when the class is initialised, from the screen width; on a 1920-pixel-wide
	 * screen FileComboBox is capped at 640 pixels.
	 */
	private final static int PREFERRED_FILE_COMBOBOX_WIDTH =
	    Toolkit.getDefaultToolkit().getScreenSize().width / 3;
	
	/**
	 * Both start true, so the File button is selected initially; the radio listeners change them
	 * and the built source reads them again when load() runs.
	 */
	private boolean first_is_file = true; 
	private boolean second_is_file = true;
	
	private JTextField _first_line_field;
	private JTextField _second_line_field;
	
	private DiffOptions options;
	
	FileComboBox first_cb;
	FileComboBox second_cb;
	
	JButton ok_button;
	
	/**
	 * One-element arrays let InnerListener and the Runnable queued by fileFieldChanged write a
	 * flag that the dialog also reads; index 0 is true while that side's editor text is empty.
	 */
	boolean[] left_empty = new boolean[1];
	boolean[] right_empty = new boolean[1];
	private DiffTool diffTool;
	
	/**
	 * Each string is both a button label and its action command; the radio listeners compare the
	 * command with == and match because setActionCommand receives this same string object.
	 */
	private final String FILE = "File";
	private final String COMMAND = "Command";
	
	public SourceDialog(DiffTool tool) {
		super(tool, "DiffAnywhere", true);
		this.diffTool = tool;
		options = DiffOptions.getInstance();
		ok_button = new JButton();
		getContentPane().setLayout(new BorderLayout(0, 0));
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		
		JLabel firstLabel = new JLabel("Left File:");
		mainPanel.add(firstLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
		JLabel secondLabel = new JLabel("Right File:");
		mainPanel.add(secondLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));	
		
		ButtonGroup firstButtonGroup = new ButtonGroup();
		JPanel firstSourcePanel = new JPanel();
		firstSourcePanel.setLayout(new GridBagLayout());
		// Initial selection mirrors the flag, so the buttons and first_is_file agree before any
		// click.
		JRadioButton firstCommandButton = new JRadioButton(COMMAND, !isFirstFile());
		firstCommandButton.setActionCommand(COMMAND);
        JRadioButton firstFileButton = new JRadioButton(FILE, isFirstFile());
		
		firstFileButton.setActionCommand(FILE);
		
		//Group the radio buttons.
		firstButtonGroup.add(firstCommandButton);
		firstButtonGroup.add(firstFileButton);
		
		firstSourcePanel.add(firstCommandButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		firstSourcePanel.add(firstFileButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		firstSourcePanel.add(new JLabel("Line numbers: "), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
		_first_line_field = new JTextField();
		firstSourcePanel.add(_first_line_field, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		mainPanel.add(firstSourcePanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
		ActionListener firstSourceListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// True only when the File button fires; any other command marks the left side as a
				// command.
				first_is_file = actionEvent.getActionCommand() == FILE;
			}
		};
		firstCommandButton.addActionListener(firstSourceListener);
		firstFileButton.addActionListener(firstSourceListener);
		
        
		ButtonGroup secondButtonGroup = new ButtonGroup();
		JPanel secondSourcePanel = new JPanel();
		secondSourcePanel.setLayout(new GridBagLayout());
		JRadioButton secondCommandButton = new JRadioButton(COMMAND, !isSecondFile());
		secondCommandButton.setActionCommand(COMMAND);
        JRadioButton secondFileButton = new JRadioButton(FILE, isSecondFile());
		
		secondFileButton.setActionCommand(FILE);
		
		//Group the radio buttons.
		secondButtonGroup.add(secondCommandButton);
		secondButtonGroup.add(secondFileButton);
		
		secondSourcePanel.add(secondCommandButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		secondSourcePanel.add(secondFileButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		secondSourcePanel.add(new JLabel("Line numbers: "), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
		_second_line_field = new JTextField();
		secondSourcePanel.add(_second_line_field, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		mainPanel.add(secondSourcePanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
		ActionListener secondSourceListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				second_is_file = actionEvent.getActionCommand() == FILE;
			}
		};
		secondCommandButton.addActionListener(secondSourceListener);
		secondFileButton.addActionListener(secondSourceListener);
		
		first_cb = new FileComboBox();
		first_cb.setEditable(true);
		first_cb.setModel(new UnmodifiableModel(options.getLeftFiles()));
		new ComboBoxAutoCompleteMgr(first_cb);
		mainPanel.add(first_cb, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
		
		// One listener per side serves as the document listener on the editor text and as the
		// action listener of that side's Select button.
		final InnerListener firstListener = new InnerListener(first_cb, left_empty);
		Component firstEditor = first_cb.getEditor().getEditorComponent();
		if (firstEditor instanceof JTextComponent) {
			JTextComponent textEditor = (JTextComponent) firstEditor;
			Document document = textEditor.getDocument();
			document.addDocumentListener(firstListener);
			// Evaluates the editor text once at construction, so the OK state is right before the
			// user types anything.
			fileFieldChanged(document, left_empty);
		}

		second_cb = new FileComboBox();
		second_cb.setEditable(true);
		second_cb.setModel(new UnmodifiableModel(options.getRightFiles()));
		new ComboBoxAutoCompleteMgr(second_cb);

		mainPanel.add(second_cb, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
		
		final InnerListener secondListener = new InnerListener(second_cb, right_empty);
		Component secondEditor = second_cb.getEditor().getEditorComponent();
		if (secondEditor instanceof JTextComponent) {
			JTextComponent textEditor = (JTextComponent) secondEditor;
			Document document = textEditor.getDocument();
			document.addDocumentListener(secondListener);
			fileFieldChanged(document, right_empty);
		}

		getContentPane().add("Center", mainPanel);
		JButton firstButton = new JButton();
		firstButton.setText(OsGuiHelper.getSelectButtonText());
		firstButton.setDefaultCapable(false);
		firstButton.addActionListener(firstListener);
		mainPanel.add(firstButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		JButton secondButton = new JButton();
		secondButton.setText(OsGuiHelper.getSelectButtonText());
		secondButton.setDefaultCapable(false);
		secondButton.addActionListener(secondListener);
		mainPanel.add(secondButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		
		
		ok_button.setText("OK");
		AbstractAction ok_listener = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Enter in either editor runs this action through the input map even while the OK
				// button is disabled, so the empty flags are checked again here.
				if (left_empty[0] || right_empty[0]) {
					return;
				}
				onOK();
			}
		};
		ok_button.addActionListener(ok_listener);
		JButton cancel_button = new JButton();
		cancel_button.setText("Cancel");
		AbstractAction cancel_listener = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Cancel leaves source null; hiding and disposing ends the modal wait of whoever
				// opened the dialog.
				setVisible(false);
				dispose();
			}
		};
		cancel_button.addActionListener(cancel_listener);
		
		//KeyStrokes for File Combo Boxes
		JComponent c = (JComponent) first_cb.getEditor().getEditorComponent();
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        c.getActionMap().put("OK", ok_listener);
        c.getInputMap().put(enter, "OK");
        
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        c.getActionMap().put("Cancel", cancel_listener);
        c.getInputMap().put(esc, "Cancel");
        
        JComponent c2 = (JComponent) second_cb.getEditor().getEditorComponent();
        KeyStroke enter2 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        c2.getActionMap().put("OK", ok_listener);
        c2.getInputMap().put(enter2, "OK");
         
        KeyStroke esc2 = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        c2.getActionMap().put("Cancel", cancel_listener);
        c2.getInputMap().put(esc2, "Cancel");
   		
		JPanel dialogButtonPanel = new JPanel();
		dialogButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		dialogButtonPanel.add(ok_button);
		dialogButtonPanel.add(cancel_button);
		
		getContentPane().add("South", dialogButtonPanel);
		// makes dialog behave the same way as hitting Cancel
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				dispose();
			}
		});
		pack();
	}
		
	private boolean isFirstFile() {
		return first_is_file;
	}
	private boolean isSecondFile() {
		return second_is_file;
	}
	
	/**
	 * Puts an object on the beginning of a list and maintains maximum size.
	 * If the object is already on the list, then it is simply moved to the
	 * beginning.
	 */
	private void putName(String name, ArrayList list) {
		// Example: putName("b", [a, b, c]) removes b at index 1 and gives [b, a, c]; a new name
		// added to a list of 10 first removes index 9, so the size stays at 10.
		int i = list.indexOf(name);
		if (i != -1) {
			list.remove(i);
		} else {
			if (list.size() == HISTORY_SIZE)
				list.remove(HISTORY_SIZE - 1);
		}
		list.add(0, name);
	}

	public StringArraySource getSource() {
		return source;
	}

	public String getFirstText() {
		return first_text;
	}

	public String getSecondText() {
		return second_text;
	}

	/**
	 * Steps run in a fixed order: capture texts, check file sides, parse ranges, record history,
	 * build the source, close. Any failed check shows a message and returns, leaving the dialog
	 * open and the history unchanged.
	 */
	private void onOK() {
		first_text = ((JTextComponent) first_cb.getEditor().getEditorComponent()).getText();
		second_text = ((JTextComponent) second_cb.getEditor().getEditorComponent()).getText();
		// Only file sides are checked; command text is accepted as typed and runs later in load().
		if (isFirstFile()) {
			if (!new File(first_text).isFile()) {
				JOptionPane.showMessageDialog(this, first_text + " is not a file.", "Compare...", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (isSecondFile()) {
			if (!new File(second_text).isFile()) {
				JOptionPane.showMessageDialog(this, second_text + " is not a file.", "Compare...", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		String firstLines = _first_line_field.getText();
		String secondLines = _second_line_field.getText();
		
		// Ranges are "from-to" and inclusive. Text without a dash, including "5" or blank, keeps
		// the whole-file default of 1 and -1. Input such as "-3" puts an empty string before the
		// dash, which raises NumberFormatException and shows the error.
		int spacer = firstLines.indexOf('-');
		int firstLineFrom = 1;
		int firstLineTo = -1;
		if (spacer != -1) {
			try {
				firstLineFrom = Integer.parseInt(firstLines.substring(0, spacer).trim());
				// Adding one turns the inclusive end into the exclusive stop used by
				// loadFirstDisk; "5-10" gives from 5 and to 11.
				firstLineTo = Integer.parseInt(firstLines.substring(spacer + 1).trim()) + 1;
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, firstLines + " is not a range of line numbers.", "Compare...", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		spacer = secondLines.indexOf('-');
		int secondLineFrom = 1;
		int secondLineTo   = -1;
		if (spacer != -1) {
			try {
				secondLineFrom = Integer.parseInt(secondLines.substring(0, spacer).trim());
				secondLineTo = Integer.parseInt(secondLines.substring(spacer + 1).trim()) + 1;
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, secondLines + " is not a range of line numbers.", "Compare...", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		
		// Reached only when both sides and both ranges passed their checks, so only accepted
		// entries go into the history lists.
		options.addLeftFile(first_text);
		options.addRightFile(second_text);
		// The anonymous source reads first_text, second_text and the radio flags from this dialog
		// each time load() runs, not when it is created.
		source = new StringArraySource(firstLineFrom, firstLineTo, secondLineFrom, secondLineTo) {
			
			// Each stored line gets the platform separator appended, so the side lists hold lines
			// with their endings.
			private final String separator = System.getProperty("line.separator");
			
			// Run from loadStrings after both lists are cleared; each side is loaded
			// independently, as a file or as a command.
			public void load() throws DiffException {
				if (isFirstFile()) {
					loadFirstDisk();
				} else {
					firstCommand();
				}
				if (isSecondFile()) {
					loadSecondDisk();
				} else {
					secondCommand();
				}
			}
			
			// Runs the text through ShellCommand into an in-memory writer, then splits the
			// captured output into lines; the line-range fields are not applied, so every output
			// line is appended.
			public void firstCommand() throws DiffException {
				ShellCommand shell = new ShellCommand(first_text);
				StringWriter output = new StringWriter();
				shell.run(new PrintWriter(output));
				BufferedReader reader = new BufferedReader(new StringReader(output.getBuffer().toString()));
				String s;
				try {
					while ((s = reader.readLine()) != null) {
						appendFirst(s + separator);
					}
				} catch (IOException ioe) {
				}
			}
			
			public void secondCommand() throws DiffException {
				ShellCommand shell = new ShellCommand(second_text);
				StringWriter output = new StringWriter();
				shell.run(new PrintWriter(output));
				BufferedReader reader = new BufferedReader(new StringReader(output.getBuffer().toString()));
				String s;
				try {
					while ((s = reader.readLine()) != null) {
						appendSecond(s + separator);
					}
				} catch (IOException ioe) {
				}
			}

			// Opening the file is kept apart from reading so that a missing file and a read
			// failure are both wrapped in DiffException with the same message.
			public void loadFirstDisk() throws DiffException {
				File file = new File(first_text);
				FileReader fr;
				try {
					fr = new FileReader(file);
				} catch (FileNotFoundException fnfe) {
					throw new DiffException("Cannot load " + first_text + ".", fnfe);
				}

				BufferedReader reader = new BufferedReader(fr);
				try {
					int loadedLines = 1;
					String line = null;
					while (!(_first_to != -1 && _first_to <= loadedLines) && (line = reader.readLine()) != null) {
						if (_first_from <= loadedLines) {
							appendFirst(line + separator);
						}
						loadedLines++;
					}
				} catch (IOException ioe) {
					throw new DiffException("Cannot load " + first_text + ".", ioe);
				} finally {
					// Closing the buffered reader also closes the FileReader under it, including
					// when an exception is thrown.
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}

			public void loadSecondDisk() throws DiffException {
				File file = new File(second_text);
				FileReader fr;
				try {
					fr = new FileReader(file);
				} catch (FileNotFoundException fnfe) {
					throw new DiffException("Cannot load " + second_text + ".", fnfe);
				}

				BufferedReader reader = new BufferedReader(fr);
				try {
					int loadedLines = 1;
					String line = null;
					// Same range rule as the left side; with to = -1 the whole file is read.
					while (!(_second_to != -1 && _second_to <= loadedLines) && (line = reader.readLine()) != null) {
						if (_second_from <= loadedLines) {
							appendSecond(line + separator);
						}
						loadedLines++;
					}
				} catch (IOException ioe) {
					throw new DiffException("Cannot load " + second_text + ".", ioe);
				} finally {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}
		};
		// Reached only after the source is built, so a caller that sees the dialog close by this
		// path finds getSource() non-null.
		setVisible(false);
		dispose();
	}

	/**
	 * Enable the button if a value has been entered for each file.
	 */
	private void fileFieldChanged(final Document document, final boolean[] empty) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				/* change the buttons */
			boolean isempty = document.getLength() == 0;
			empty[0] = isempty;
			ok_button.setEnabled(!left_empty[0] && !right_empty[0]);
		}});
	}

	class FileComboBox extends JComboBox {
		
		/**
		 * Caps the width at one third of the screen and keeps the height.
		 */
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// The preferred size is hard-coded to be the width of the
			// widest model element. Instead, we could first try:
			// PROTOTYPE_DISPLAY_VALUE and the getPreferredSize() would be
			// fine.
			if (d != null) {
				d.width = Math.min(d.width, PREFERRED_FILE_COMBOBOX_WIDTH);
			}
			return d;
		}
	}
		
	/**
	 * Tracks one side. As a DocumentListener it refreshes that side's empty flag; as an
	 * ActionListener it opens a file chooser for that side's combo box.
	 */
	private final class InnerListener implements ActionListener, DocumentListener {

		private FileComboBox fb;
		private boolean[]    empty;

		InnerListener(FileComboBox fb, boolean[] e) {
			this.fb = fb;
			
			empty = e;
		}

		/**
		 * Any non-empty editor text seeds the chooser's starting location. On approve, the chosen
		 * path becomes the selected item, which replaces the editor text and so, through the
		 * document listener, updates the empty flag.
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			JFileChooser fileChooser = new JFileChooser();
			Object o = fb.getEditor().getEditorComponent();
			String name = ((JTextComponent) o).getText();
			if (name != null && name.length() != 0) {
				fileChooser.setCurrentDirectory(new File(name));
			}
			int status = fileChooser.showOpenDialog(SourceDialog.this);
			if (status == JFileChooser.APPROVE_OPTION) {
				fb.setSelectedItem(fileChooser.getSelectedFile().getPath());
			}
		}

		/**
		 * Insertions and removals change the document length, so both recompute the empty flag.
		 */
		public void insertUpdate(DocumentEvent e) {
			Document d = e.getDocument();
			fileFieldChanged(d, empty);
		}

		public void removeUpdate(DocumentEvent e) {
			Document d = e.getDocument();
			fileFieldChanged(d, empty);
		}

		/**
		 * Attribute changes leave the length unchanged, so the empty flag cannot change here.
		 */
		public void changedUpdate(DocumentEvent e) {
			//Ignored
		}
	}

	
	
}
