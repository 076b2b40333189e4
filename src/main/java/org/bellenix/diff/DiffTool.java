/*
 * Shows a side-by-side comparison window for two texts. Both texts are loaded into a
 * StringArraySource, and a DiffRunner computes the differences on a background thread while a
 * modal "please wait" dialog blocks the event thread. The runner's styled documents and difference
 * lists are then handed to the DiffComponent panes and the DoubleDifferenceBar. Toolbar buttons,
 * menu items and the right-click popup are built from the same Action objects, so enabling one
 * action updates every control made from it. Option toggles store their state in the shared
 * DiffOptions instance and re-run the comparison through reload. A selection made in both panes
 * can be compared on its own, with line numbers mapped back to the source files.
 */
package org.bellenix.diff;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

import org.bellenix.diff.search.SearchCommand;
import org.bellenix.diff.util.OS;
import org.bellenix.diff.util.OsGuiHelper;

/**
 * This class is responsible for displaying the JFrame holding
 * the diff_component together with the menu bar, toolbar
 * and status bar.
 * It also handles most of the user actions like edit, view and file
 * menu commands, toolbar buttons and horizontal browsing bar.
 * It can also operate with the SourceDialog to open files for diffing
 * It can diff and display two files or an excerpt of two files
 */
public class DiffTool extends JFrame implements MouseListener
{
    /**
     * Status-bar labels. The padding, changed, inserted and deleted labels act as a colour legend
     * and are recoloured by setLabelColors. infoLabel shows the result of Find and Find Next.
     */
    private JLabel infoLabel, paddingLabel, deletedLabel, changedLabel, insertedLabel;
    /**
     * Holds at most one runner, because setLastRunner clears the list before adding. getLastRunner
     * reads it with getFirst, which throws NoSuchElementException while the list is empty, so
     * displayDiff must have run at least once before it is used.
     */
    private LinkedList _runners = new LinkedList();

    private DiffComponent diff_component;
    /**
     * Starts as an immutable empty list so that the size checks in windowOpened and in the caret
     * listener work before any comparison has run. Each successful run replaces it with the
     * runner's selection list.
     */
    private List diff_list = Collections.EMPTY_LIST;
    private JDialog waitMessage;
    /**
     * findDiff sets this to true before showing the wait dialog. cancel() clears it. findDiff
     * returns its negation, and the wait dialog's close handlers stop the runner only while it is
     * still true. It is volatile so that a write made on one thread is seen by another.
     */
    private volatile boolean cancel = true;
    private DoubleDifferenceBar bar;
    /**
     * Source compared by Reload and by the option toggles. It is replaced by the Compare dialog
     * and by Diff Selection, so a later Reload repeats whichever comparison was set last.
     */
    private StringArraySource _source;
    private JLabel diff_count;
    private JToolBar toolbar;
    private JMenuBar menubar;
    /**
     * Last search run from the Find dialog. Find Next repeats it and does nothing while it is
     * null.
     */
    private SearchCommand _last_command = null;
    
  /**
   * Filled only by doDiff. Each element is one input line with the platform line separator
   * appended.
   */
  private ArrayList firstArray = null;
  private ArrayList secondArray = null;

  public ArrayList getFirstArray(){return firstArray;}
  public ArrayList getSecondArray(){return secondArray;}



    /**
     * Steps to the next difference. It starts disabled; reload enables it when differences exist,
     * and the caret listener turns it on or off as the caret moves.
     */
    private AbstractAction nextAction = new AbstractAction()
    {
        {
            putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/Next.gif")));
            putValue(Action.SHORT_DESCRIPTION, "Next Difference");
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event)
        {
            // Passing true asks DiffComponent.showDiff to move forward through diff_list;
            // prevAction passes false.
            nextPrevSetup(true);
        }
    };

    /**
     * Mirror of nextAction. The caret listener enables it only when getClosest finds an earlier
     * difference.
     */
    private AbstractAction prevAction = new AbstractAction()
    {
        {
            putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/Previous.gif")));
            putValue(Action.SHORT_DESCRIPTION, "Previous Difference");
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event)
        {
            nextPrevSetup(false);
        }
    };


    /**
     * Opens a FindDialog on the pane that currently has focus. setVisible blocks until the modal
     * dialog closes; a null command means it was dismissed without a search.
     */
    AbstractAction findAction = new AbstractAction()
    {
        {
            putValue(Action.NAME, "Find...");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            putValue(Action.SHORT_DESCRIPTION, "Find Text");
            putValue(Action.LONG_DESCRIPTION, "Find Text");
            putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/find16.gif")));
        }

        public void actionPerformed(ActionEvent event)
        {
            JTextComponent comp = diff_component.getActiveComponent();
            FindDialog dialog = new FindDialog(DiffTool.this, comp);
            dialog.pack();
            setLocationRelativeTo(dialog, DiffTool.this);
            dialog.setVisible(true);
            SearchCommand command = dialog.getCommand();
            if (command != null)
            {
                // Focus is given back to the pane before the search runs, so that the match the
                // command finds is shown there.
                comp.requestFocus();
                // execute reports whether the pattern was found. A hit clears the status message;
                // a miss shows the pattern in quotes.
                if (command.execute(comp))
                    infoLabel.setText("");
                else
                    infoLabel.setText("'" + command.getPattern() + "' not found.");
                // Stored so that Find Next can repeat this search on whichever pane is active at
                // that time.
                _last_command = command;
            }
        }
    };

    /**
     * HTML shown in the About dialog. Clicking its links is handled by the hyperlink listener
     * created in addActions.
     */
    private final String ABOUT = "<HTML><BODY><P ALIGN=\"CENTER\">" +
            "<B>SSWI Visual Diff</B> - Powered by <A HREF=\"http://author-site.example\"><FONT COLOR=\"blue\">Diff<i>Anywhere</i></FONT></a> v1.1" +
            "<BR><BR>" +
            "Copyright &reg; 2005<BR>" +
            "<A HREF=\"http://www.vendor.example\"><FONT COLOR=\"blue\">Acme Sample Co</FONT></A>" +
            "<BR><br><br>" +
            "Portions Copyright &reg; 2005<br>" +
            "<A HREF=\"mailto:john.sample@mail.example\"><FONT COLOR=\"blue\">John Sample</FONT></A><BR>" +
            "<A HREF=\"http://author-site.example\"><FONT COLOR=\"blue\">http://author-site.example</FONT></A>" +
            "</P></BODY></HTML>";

    /**
     * Read once when the frame is built. The option counts as on only when the stored "hdiff"
     * value equals the string "true" exactly; for example, "TRUE" or a missing key both give
     * false.
     */
    private boolean _horizontal_diff = Boolean.TRUE.toString().equals(DiffOptions.getInstance().getProperty("hdiff"));

    /**
     * Opens the properties dialog. After OK it recolours the legend and rebuilds both panes from
     * the last runner without re-running the comparison, so changed colours show at once.
     */
    AbstractAction propertiesAction = new AbstractAction()
    {
        {
            putValue(Action.NAME, "Properties");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/preferences16.gif")));
            putValue(Action.SHORT_DESCRIPTION, "Properties");
            putValue(Action.LONG_DESCRIPTION, "Properties");
        }

        public void actionPerformed(ActionEvent event)
        {
            PropertiesDialog dialog = new PropertiesDialog(DiffTool.this);
            dialog.pack();
            setLocationRelativeTo(dialog, DiffTool.this);
            dialog.setVisible(true);
            if (dialog.isOk())
            {
                setLabelColors();
                // Reuses the stored runner through getLastRunner, which requires a comparison to
                // have been displayed already.
                displayDiff(getLastRunner());
                bar.repaint();
            }
        }
    };

    /**
     * Copies the selection of the active pane. The caret listener enables it only while that
     * pane's selection is non-empty.
     */
    AbstractAction copyAction = new AbstractAction()
    {
        {
            putValue(Action.NAME, "Copy");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/copy.gif")));
            putValue(Action.SHORT_DESCRIPTION, "Copy selected text");
            putValue(Action.LONG_DESCRIPTION, "Copy selected text");
        }

        public void actionPerformed(ActionEvent event)
        {
            diff_component.getActiveComponent().copy();
        }
    };

    AbstractAction selectAllAction = new AbstractAction()
    {
        {
            putValue(Action.NAME, "Select All");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            putValue(Action.SHORT_DESCRIPTION, "Select All");
            putValue(Action.LONG_DESCRIPTION, "Select All");
        }

        public void actionPerformed(ActionEvent event)
        {
            diff_component.getActiveComponent().selectAll();
        }
    };

    /**
     * Compares just the selected parts of the two panes. The caret listener enables it only while
     * diff_component reports a selection in both panes.
     */
    AbstractAction diffSelectionAction = new AbstractAction()
    {
        {
            putValue(Action.NAME, "Diff Selection");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            putValue(Action.SHORT_DESCRIPTION, "Diff Selection");
            putValue(Action.LONG_DESCRIPTION, "Diff Selection");
        }

        public void actionPerformed(ActionEvent event)
        {
            diffSelectionAction();
        }
    };

    /**
     * Used to load icons. The relative "images/..." names resolve against this class's package.
     */
    static Class thisClass = DiffTool.class;
    private JPopupMenu popup;
    public static final String DIFFANYWHERE = "SSWI Visual Diff";
    private static DiffOptions options;
    /**
     * The Exit menu handler reads firstName and secondName from this object and deletes those
     * files.
     */
    private static DiffStarter diff;

  /**
   * Reads both readers completely into firstArray and secondArray and builds the source through
   * DiffStarter. If a source results, the window is shown over the given frame. The parameters
   * come second-file first. A read failure is reported as a DiffException that names the file.
   * Because showDiff uses SwingUtilities.invokeAndWait, this method must not be called on the
   * event dispatch thread.
   */
  public static void doDiff(FileReader secondFile,
                             FileReader firstFile,
                             String     secondName,
                             String     firstName,
                             Frame frame) throws DiffException
  {

    OS.init();

    // readLine strips line terminators, so one is added back to every line. For input "a\nb" the
    // list becomes "a"+sep and "b"+sep, and a last line without a terminator gains one too.
    final String separator = System.getProperty("line.separator");

    final DiffTool tool = new DiffTool();

    //Load the first file.
    tool.firstArray = new ArrayList();
    {
      // Closing the BufferedReader in the finally block also closes the FileReader it wraps.
      // Errors raised while closing are ignored.
      BufferedReader bs = new BufferedReader(firstFile);
      try {
        String line;
        while ( (line = bs.readLine()) != null) {
          tool.firstArray.add(line+separator);
        }
      }
      catch (IOException ioe) {
        // The cause is kept so that the original IOException stays available to whoever handles
        // the DiffException.
        throw new DiffException("Cannot load " + firstName + ".", ioe);
      }
      finally {
        try {
          bs.close();
        }
        catch (IOException ioe1) {
        }
      }
    }

    //Load the second file.
    tool.secondArray = new ArrayList();
    BufferedReader bs = null;
    {
      // Same loading steps as for the first file, this time filling secondArray.
      bs = new BufferedReader(secondFile);
      try {
        String line;
        while ( (line = bs.readLine()) != null) {
          tool.secondArray.add(line+separator);
        }
      }
      catch (IOException ioe) {
        throw new DiffException("Cannot load " + secondName + ".", ioe);
      }
      finally {
        try {
          bs.close();
        }
        catch (IOException ioe1) {
        }
      }
    }

    // DiffStarter turns the two line lists and their names into the source used by the comparison.
    // A null source means there is nothing to show, so the window stays hidden.
    DiffStarter starter = new DiffStarter(tool);
    starter.addFirstFile(tool.firstArray, firstName);
    starter.addSecondFile(tool.secondArray, secondName);
    tool.setSource(starter.getSource());
    if (tool.getSource() != null)
    {
        tool.showDiff(tool.getSource(), frame);
    }

     // Both readers are closed again at the end. Failures are ignored, since the text has already
     // been read.
     try {
       secondFile.close();
       firstFile.close();
     } catch (IOException ioe2) {
     }

  }

    /**
     * With exactly two arguments, compares those two files. Otherwise it asks for the inputs
     * through SourceDialog. If the window never becomes visible (the dialog was cancelled, the run
     * was cancelled or failed, or the user declined to open identical files), the frame is
     * disposed to free its resources.
     */
    public static void main(String args[])
    {
        OS.init();
        
        final DiffTool tool = new DiffTool();
        if (args.length != 2)
        {
            SourceDialog dialog = new SourceDialog(tool);
            dialog.pack();
            // A null second argument centres the dialog on the screen.
            setLocationRelativeTo(dialog, null);
            dialog.setVisible(true);
            StringArraySource source = dialog.getSource();
            if (source != null)
            {
                tool.setSource(source);
                tool.setLeftTitle(dialog.getFirstText());
                tool.setRightTitle(dialog.getSecondText());
                tool.showDiff(tool.getSource(), null);
            }
        }
        else
        {
            // The files are read inside load rather than here, so every call to load reads them
            // again from disk.
            tool.setSource(new StringArraySource(1, -1, 1, -1){
                private final String separator = System.getProperty("line.separator");

                public void load() throws DiffException
                {
                    // The first file must be loaded before the second. Each loader throws on its
                    // own file, and the message names the path that failed.
                    loadFirstDisk();
                    loadSecondDisk();
                }

                public void loadFirstDisk() throws DiffException
                {
                    FileReader fr;
                    try
                    {
                        fr = new FileReader(args[0]);
                    }
                    catch (FileNotFoundException fnfe)
                    {
                      // A missing or unreadable path is reported with its name; the
                      // FileNotFoundException is kept as the cause.
                      throw new DiffException("Cannot load " + args[0] + ".", fnfe);
                    }
                    BufferedReader bs = new BufferedReader(fr);
                    try
                    {
                        String line;
                        while ((line = bs.readLine()) != null)
                        {
                            // As in doDiff, the line separator stripped by readLine is added back
                            // to each line.
                            appendFirst(line + separator);
                        }
                    }
                    catch (IOException ioe)
                    {
                        throw new DiffException("Cannot load " + args[0] + ".", ioe);
                    }
                    finally
                    {
                        try
                        {
                            bs.close();
                        }
                        catch (IOException ioe1){}
                    }
                }

                public void loadSecondDisk() throws DiffException
                {
                    FileReader fr;
                    try
                    {
                        fr = new FileReader(args[1]);
                    }
                    catch (FileNotFoundException fnfe)
                    {
                        // Same handling as for the first path, applied to the second argument.
                        throw new DiffException("Cannot load " + args[1] + ".", fnfe);
                    }
                    BufferedReader bs = new BufferedReader(fr);
                    try
                    {
                        String line;
                        while ((line = bs.readLine()) != null)
                        {
                            appendSecond(line + separator);
                        }
                    }
                    catch (IOException ioe)
                    {
                        throw new DiffException("Cannot load " + args[1] + ".", ioe);
                    }
                    finally
                    {
                        try
                        {
                            bs.close();
                        }
                        catch (IOException ioe1){}
                    }
                }
            });
            
            tool.setLeftTitle(args[0]);
            tool.setRightTitle(args[1]);
            tool.showDiff(tool.getSource(), null);
        }
        // showDiff runs synchronously through invokeAndWait, so by this point the window is either
        // shown or will not be shown.
        if (!tool.isVisible())
            tool.dispose();
    }

    /**
     * Builds every component in init; any exception from jbInit is printed and not rethrown.
     */
    public DiffTool()
    {
        super(DIFFANYWHERE);
        init();
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the panes, the bar, the status row and the listeners. addActions must run before the
     * toolbar is placed in the content pane, because addActions creates it. The legend labels must
     * exist before setLabelColors runs.
     */
    private void init()
    {
        diff_component = new DiffComponent();
        JPanel lower_panel = new JPanel();
        JPanel diff_panel = new JPanel();
        JPanel label_panel = new JPanel();
        diff_count = new JLabel("", SwingConstants.CENTER);
        bar = new DoubleDifferenceBar();
        // Creates toolbar and menubar, which the content-pane layout below depends on.
        addActions();
        diff_count.setBorder(BorderFactory.createLoweredBevelBorder());
        insertedLabel = new JLabel("Inserted", SwingConstants.CENTER);
        changedLabel = new JLabel("Changed", SwingConstants.CENTER);
        deletedLabel = new JLabel("Deleted", SwingConstants.CENTER);
        paddingLabel = new JLabel("Padding", SwingConstants.CENTER);
        infoLabel = new JLabel();


        insertedLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        changedLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        deletedLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        paddingLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        infoLabel.setBorder(BorderFactory.createLoweredBevelBorder());

        setLabelColors();

        label_panel.setLayout(new GridBagLayout());
        // In the status row, only infoLabel (column 1) has a horizontal weight of 1, so it takes
        // up all extra width. The count and legend labels keep their preferred width plus 4 pixels
        // of internal padding.
        label_panel.add(diff_count, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 4, 0));
        label_panel.add(infoLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 4, 0));
        label_panel.add(paddingLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 4, 0));
        label_panel.add(changedLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 4, 0));
        label_panel.add(insertedLabel, new GridBagConstraints(4, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 4, 0));
        label_panel.add(deletedLabel, new GridBagConstraints(5, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 4, 0));
        // The overview bar sits to the left of the two panes, with the status row beneath them.
        diff_panel.setLayout(new BorderLayout());
        diff_panel.add(BorderLayout.WEST, bar);
        diff_panel.add(BorderLayout.CENTER, diff_component);
        diff_panel.add(BorderLayout.SOUTH, label_panel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.NORTH, toolbar);
        getContentPane().add(BorderLayout.CENTER, diff_panel);
        // An empty panel fills the bottom area of the frame.
        getContentPane().add(BorderLayout.SOUTH, lower_panel);

        addWindowListener(new WindowAdapter()
        {
            // Options are saved before dispose so that toggle changes made in this session
            // persist.
            public void windowClosing(WindowEvent we)
            {
              DiffOptions.getInstance().save();
              dispose();
            }

            // When the window first opens, it jumps to the first difference if there is one.
            public void windowOpened(WindowEvent we)
            {
                if(diff_list.size() > 0)
                    nextPrevSetup(true);
            }

        });

        // Turns the panes' visible-range weights into bar pixels. For example, with a bar 400
        // pixels high, a yWeight of 0.25 and a widthWeight of 0.1 give setVisibleLines(100, 40).
        diff_component.addListener(new VisibleTextListener(){
            public void eventDispatched(DiffComponentEvent event)
            {
                int h = bar.getHeight();
                bar.setVisibleLines((int)(event.getYWeight()*h), (int)(event.getWidthWeight()*h));
                bar.repaint();
            }
        });

        diff_component.addPopupListener(this);
        // Updates the actions on every caret move. The caret offset becomes a line index through
        // the document's root element, and getClosest then finds the next and the previous
        // difference from that line.
        diff_component.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                JTextComponent component = (JTextComponent)e.getSource();
                int pos = component.getCaretPosition();
                Element elm = component.getDocument().getDefaultRootElement();
                int ind = elm.getElementIndex(pos);
                int next = DiffComponent.getClosest(ind, diff_list, true);
                int previous = DiffComponent.getClosest(ind, diff_list, false);

                // A next index equal to diff_list.size() means there is no difference after the
                // caret, so Next is disabled; -1 means the same for Previous.
                nextAction.setEnabled(next >= 0 && next < diff_list.size());
                prevAction.setEnabled(previous >= 0);
                copyAction.setEnabled(component.getSelectionStart() != component.getSelectionEnd());
                // Diff Selection requires a selection in both panes, not only the one whose caret
                // moved.
                diffSelectionAction.setEnabled(diff_component.bothSelected());
            }
        });
    }

    /**
     * Throws NoSuchElementException if no runner has been displayed yet.
     */
    private DiffRunner getLastRunner()
    {
        return (DiffRunner)_runners.getFirst();
    }

    /**
     * Keeps only the most recent runner.
     */
    private void setLastRunner(DiffRunner lastRunner)
    {
        _runners.clear();
        _runners.addFirst(lastRunner) ;
    }

    /**
     * Colours the legend from the DiffBlock colour table. "Inserted" takes the RIGHTONLY colour
     * and "Deleted" the LEFTONLY colour, so they match the highlighting in the panes.
     */
    private void setLabelColors()
    {
        insertedLabel.setForeground(DiffBlock.getColor(DiffBlock.RIGHTONLY));
        changedLabel.setForeground(DiffBlock.getColor(DiffBlock.CHANGED));
        deletedLabel.setForeground(DiffBlock.getColor(DiffBlock.LEFTONLY));
        paddingLabel.setForeground(DiffBlock.getColor(DiffBlock.PADDING));
    }

    boolean isHorizontalDiff()
    {
        return _horizontal_diff;
    }

    private void setHorizontalDiff(boolean hdif)
    {
        this._horizontal_diff = hdif;
    }

    /**
     * Re-runs the comparison on an already visible window. A new runner is built with the current
     * horizontal setting and run behind the wait dialog. On success, diff_list, the count, the
     * panes and the bar are refreshed. Unlike showDiff, it neither asks about identical inputs nor
     * shows or moves the frame.
     */
    private void reload(StringArraySource source)
    {
        DiffRunner runner = new DiffRunner(source);
        runner.setHorizontalDiff(isHorizontalDiff());
        // The observer connects the runner to this frame: cancel() clears the wait flag and done()
        // closes the wait dialog.
        runner.setObserver(new RunnerObserver(){
            public void cancel()
            {
                DiffTool.this.cancel();
            }

            public void done()
            {
                DiffTool.this.runnerDone();
            }
        });
        // Blocks until the wait dialog is hidden, either by runnerDone or by the user.
        if (findDiff(runner, this))
        {
            diff_list = runner.getSelection();
            diff_count.setText(diff_list.size() + " differences found.");
            displayDiff(runner);
            diff_component.resetToPreferredSizes();
            diff_component.repaint();
            // The bar is invalidated and validated so that it lays out with its new lists and
            // sizes before it repaints.
            bar.invalidate();
            bar.validate();
            bar.repaint();
            // When there are differences, Next is enabled and the view moves to the first one,
            // even if the caret listener had disabled Next for the old lists.
            if(diff_list.size() > 0)
            {
                nextAction.setEnabled(true);
                nextPrevSetup(true);
            }
        }
        else
        {
            // When the run did not succeed and the runner holds no exception, nothing is shown.
            DiffException de = runner.getException();
            if (de != null)
            {
                JOptionPane.showMessageDialog(this,
                    de.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Loads both panes and both sides of the bar from one runner so they describe the same result.
     * Both sides of the bar get the same getDiffSize value. The runner is recorded for Properties
     * and Diff Selection.
     */
    private void displayDiff(DiffRunner runner)
    {
        diff_component.setLeftStyledDocument(runner);
        diff_component.setRightStyledDocument(runner);
        bar.setLeftList(runner.getLeftDiffList());
        bar.setRightList(runner.getRightDiffList());
        bar.setLeftSize(runner.getDiffSize());
        bar.setRightSize(runner.getDiffSize());
        setLastRunner(runner);
    }

    /**
     * Creates the toolbar, the menu bar and the actions that only they use. Each toolbar toggle
     * and its matching check-box menu item share one button model, so clicking either keeps both
     * in step and fires the same action.
     */
    private void addActions()
    {
        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        AbstractAction findNextAction = new AbstractAction()
        {
            {
                putValue(NAME, "Find Next");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
                putValue(SHORT_DESCRIPTION, "Find Next");
                putValue(LONG_DESCRIPTION, "Find Next");
                putValue(SMALL_ICON, new ImageIcon(thisClass.getResource("images/findagain16.gif")));
            }

            public void actionPerformed(ActionEvent event)
            {
                // Does nothing until a search has been run from the Find dialog.
                if (_last_command != null)
                {
                    JTextComponent component = diff_component.getActiveComponent();
                    component.requestFocus();
                    if (_last_command.execute(component))
                        infoLabel.setText("");
                    else
                        infoLabel.setText("'" + _last_command.getPattern() + "' not found.");
                }
            }
        };
        AbstractAction reloadAction = new AbstractAction()
        {
            {
                putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/Refresh.gif")));
                putValue(Action.SHORT_DESCRIPTION, "Reload");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            }

            // Re-runs whatever getSource returns at the moment of the click.
            public void actionPerformed(ActionEvent event)
            {
                reload(getSource());
            }
        };
        AbstractAction horizontalSyncAction = new AbstractAction()
        {
            {
                putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/hsync.gif")));
                putValue(Action.SHORT_DESCRIPTION, "Synchronize Horizontal Scrollbars");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
            }

            public void actionPerformed(ActionEvent event)
            {
                // The selection is read from whichever button fired the event. Because toggle and
                // menu item share a model, both report the same state.
                boolean selected = ((AbstractButton)event.getSource()).getModel().isSelected();
                diff_component.synchronizeHorizontalScrolling(selected);
                // Stored as the string "true" or "false", which is the form the startup checks
                // compare against.
                DiffOptions.getInstance().setProperty("hsync", (selected ? Boolean.TRUE : Boolean.FALSE).toString());
            }
        };
        AbstractAction trim = new AbstractAction()
        {
            {
                putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/Trim.gif")));
                putValue(Action.SHORT_DESCRIPTION, "Trim White Spaces");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            }

            public void actionPerformed(ActionEvent event)
            {
                boolean selected = ((AbstractButton)event.getSource()).getModel().isSelected();
                // The option is written before reload, so that the new run can read the changed
                // setting.
                DiffOptions.getInstance().setProperty("trim", (selected ? Boolean.TRUE : Boolean.FALSE).toString());
                reload(getSource());
            }
        };
        AbstractAction ignoreWhiteAction = new AbstractAction()
        {
            {
                putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/Ignore.gif")));
                putValue(Action.SHORT_DESCRIPTION, "Ignore White Spaces");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
            }

            public void actionPerformed(ActionEvent event)
            {
                boolean selected = ((AbstractButton)event.getSource()).getModel().isSelected();
                // While "ignore white spaces" is on, the trim toggle is disabled.
                trim.setEnabled(!selected);
                DiffOptions.getInstance().setProperty("ignoreWhite", (selected ? Boolean.TRUE : Boolean.FALSE).toString());
                reload(getSource());
            }
        };
        AbstractAction ignoreCaseAction = new AbstractAction()
        {
            {
                putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/ignorecase.gif")));
                putValue(Action.SHORT_DESCRIPTION, "Ignore Case");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
            }

            public void actionPerformed(ActionEvent event)
            {
                boolean selected = ((AbstractButton)event.getSource()).getModel().isSelected();
                DiffOptions.getInstance().setProperty("ignoreCase", (selected ? Boolean.TRUE : Boolean.FALSE).toString());
                reload(getSource());
            }
        };
        AbstractAction horizontalDiffAction = new AbstractAction()
        {
            {
                putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/Horizontal.gif")));
                putValue(Action.SHORT_DESCRIPTION, "Horizontal Diff");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_Z));
            }

            public void actionPerformed(ActionEvent event)
            {
                boolean selected = ((AbstractButton)event.getSource()).getModel().isSelected();
                // The field must change before reload, because reload copies isHorizontalDiff into
                // the new runner.
                setHorizontalDiff(selected);
                DiffOptions.getInstance().setProperty("hdiff", (selected ? Boolean.TRUE : Boolean.FALSE).toString());
                reload(getSource());
            }
        };
        AbstractAction aboutAction = new AbstractAction()
        {
            // One listener is built once and shared by every About dialog this action opens.
            HyperlinkListener listener;

            {
                putValue(NAME, "About...");
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
                putValue(SHORT_DESCRIPTION, "About");
                putValue(LONG_DESCRIPTION, "About");
                listener = new HyperlinkListener()
                {
                    public void hyperlinkUpdate(HyperlinkEvent event)
                    {
                        // Only clicks are handled; hover events over links are ignored.
                        if (HyperlinkEvent.EventType.ACTIVATED == event.getEventType())
                        {
                            // Opens the link through the Windows command interpreter's start
                            // command. If exec fails, the stack trace is printed and the user sees
                            // nothing.
                            String subcommand = "start " + event.getURL();
                            String command = "cmd.exe /c " + subcommand;
                            try
                            {
                                Runtime.getRuntime().exec(command);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                };
            }

            public void actionPerformed(ActionEvent event)
            {
                JEditorPane aboutComponent = new JEditorPane();
                aboutComponent.setBackground(DiffTool.this.getBackground());
                aboutComponent.setEditable(false);
                aboutComponent.addHyperlinkListener(listener);
                aboutComponent.setContentType("text/html");
                // The content type and a fresh HTMLDocument are set before the text, so the string
                // is parsed as HTML.
                aboutComponent.setDocument(new HTMLDocument());
                aboutComponent.setText(ABOUT);
                JOptionPane pane = new JOptionPane(aboutComponent, JOptionPane.PLAIN_MESSAGE,
                                                   JOptionPane.DEFAULT_OPTION, null, null);
                JDialog dialog = pane.createDialog(DiffTool.this, "About SSWI Visual Diff");
                aboutComponent.invalidate();
                // The dialog gets a fixed size rather than a packed one.
                dialog.setSize(350, 240);
                // setVisible blocks until the modal dialog closes; dispose then frees its native
                // resources.
                dialog.setVisible(true);
                dialog.dispose();
            }
        };
        JButton but = new JButton(nextAction);
        but.setMnemonic('N');
        toolbar.add(but);
        but = new JButton(prevAction);
        but.setMnemonic('P');
        toolbar.add(but);
        toolbar.addSeparator();
        but = new JButton(reloadAction);
        but.setMnemonic('R');
        toolbar.add(but);
        toolbar.addSeparator();
        JToggleButton hsyncToggle = new JToggleButton(horizontalSyncAction);
        // Initial toggle states come from DiffOptions. setSelected fires no ActionEvent, so
        // building the toolbar neither rewrites the options nor reloads.
        hsyncToggle.setSelected(Boolean.TRUE.toString().equals(DiffOptions.getInstance().getProperty("hsync")));
        toolbar.add(hsyncToggle);
        toolbar.addSeparator();
        JToggleButton trimToggle = new JToggleButton(trim);
        trimToggle.setSelected(Boolean.TRUE.toString().equals(DiffOptions.getInstance().getProperty("trim")));
        toolbar.add(trimToggle);
        JToggleButton ignoreWhiteToggle = new JToggleButton(ignoreWhiteAction);
        ignoreWhiteToggle.setSelected(Boolean.TRUE.toString().equals(DiffOptions.getInstance().getProperty("ignoreWhite")));
        toolbar.add(ignoreWhiteToggle);
        JToggleButton ignoreCaseToggle = new JToggleButton(ignoreCaseAction);
        ignoreCaseToggle.setSelected(Boolean.TRUE.toString().equals(DiffOptions.getInstance().getProperty("ignoreCase")));
        toolbar.add(ignoreCaseToggle);
        JToggleButton horizontalDiffToggle = new JToggleButton(horizontalDiffAction);
        // The horizontal-diff toggle starts from the field read at construction rather than
        // reading the option again.
        horizontalDiffToggle.setSelected(_horizontal_diff);
        toolbar.add(horizontalDiffToggle);

        // Asks for new inputs. If the user confirms, the titles and the source are replaced and
        // the reload action runs with the current event.
        AbstractAction filesAction = new AbstractAction()
        {
            {
                putValue(Action.SMALL_ICON, new ImageIcon(thisClass.getResource("images/blank.gif")));
                putValue(Action.NAME, "Compare...");
                putValue(Action.SHORT_DESCRIPTION, "Compare Files");
                putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            }

            public void actionPerformed(ActionEvent event)
            {
                SourceDialog dialog = new SourceDialog(DiffTool.this);
                dialog.pack();
                setLocationRelativeTo(dialog, null);
                dialog.setVisible(true);
                StringArraySource source = dialog.getSource();
                if (source != null)
                {
                    DiffTool.this.setLeftTitle(dialog.getFirstText());
                    DiffTool.this.setRightTitle(dialog.getSecondText());
                    // The source must be assigned before the reload action runs, because that
                    // action reads getSource.
                    DiffTool.this._source = source;
                    reloadAction.actionPerformed(event);
                }
            }
        };

        menubar = new JMenuBar();
        setJMenuBar(menubar);
        JMenu menu = new JMenu("File");
        menu.setMnemonic('F');
        menubar.add(menu);
        JMenuItem item = new JMenuItem("Files...");
        item.setAction(filesAction);
        menu.add(item);
        item = new JMenuItem();
        item.setAction(reloadAction);
        item.setText("Reload");
        JMenuItem menuItemExit = new JMenuItem("Exit", 'x');
        menuItemExit.setIcon(new ImageIcon(thisClass.getResource("images/blank.gif")));
        // Exit deletes the files whose names are held by the static diff object, ignoring any
        // error. It then hides the frame, saves the options and disposes. Closing the window
        // through the title bar saves options but deletes nothing.
        menuItemExit.addActionListener(new ActionListener(){
          File file;

          public void actionPerformed(ActionEvent e) {

            //Try to delete the first file
            try {
              file = new File(diff.firstName);
              file.delete();
            } catch (Exception ex) {}

            //Try to delete the second file
            try {
              file = new File(diff.secondName);
              file.delete();
            } catch (Exception ex) {}

            setVisible(false);
            DiffOptions.getInstance().save();
            dispose();

          }
        });
        menu.add(item);
        menu.addSeparator();
        menu.add(menuItemExit);
        menu = new JMenu("View");
        menu.setMnemonic('V');
        item = new JMenuItem();
        item.setAction(nextAction);
        item.setText("Next");
        menu.add(item);
        item = new JMenuItem();
        item.setAction(prevAction);
        item.setText("Previous");
        menu.add(item);
        menu.addSeparator();
        item = new JMenuItem();
        item.setAction(findAction);
        item.setText("Find...");
        menu.add(item);
        // The Find and Find Next accelerators come from OsGuiHelper.
        item.setAccelerator(OsGuiHelper.getFindAccelerator());
        item = new JMenuItem();
        item.setAction(findNextAction);
        item.setText("Find Next");
        menu.add(item);
        menu.addSeparator();
        // item still refers to the Find Next entry, so this accelerator applies to it even though
        // it is set after the separator.
        item.setAccelerator(OsGuiHelper.getFindNextAccelerator());
        JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem();
        checkItem.setAction(horizontalSyncAction);
        checkItem.setText("Horizontal Scroll");
        // Sharing the toggle's model keeps the menu check mark and the toolbar button in the same
        // state.
        checkItem.setModel(hsyncToggle.getModel());
        menu.add(checkItem);
        menu.addSeparator();
        checkItem = new JCheckBoxMenuItem();
        checkItem.setAction(trim);
        checkItem.setSelected(true);
        checkItem.setText("Trim White Spaces");
        // From here on, the check item's selection is the trim toggle's model state.
        checkItem.setModel(trimToggle.getModel());
        menu.add(checkItem);
        checkItem = new JCheckBoxMenuItem();
        checkItem.setAction(ignoreWhiteAction);
        checkItem.setText("Ignore White Spaces");
        checkItem.setModel(ignoreWhiteToggle.getModel());
        menu.add(checkItem);
        checkItem = new JCheckBoxMenuItem();
        checkItem.setAction(ignoreCaseAction);
        checkItem.setText("Ignore Case");
        checkItem.setModel(ignoreCaseToggle.getModel());
        menu.add(checkItem);
        checkItem = new JCheckBoxMenuItem();
        checkItem.setAction(horizontalDiffAction);
        checkItem.setText("Horizontal Diff");
        checkItem.setModel(horizontalDiffToggle.getModel());
        menu.add(checkItem);
        menu.addSeparator();
        item = new JMenuItem();
        item.setAction(propertiesAction);
        item.setText("Properties...");
        menu.add(item);

        menubar.add(menu);

        menu = new JMenu("Help");
        menu.setMnemonic('H');
        item = new JMenuItem("About...");
        item.setAction(aboutAction);
        menu.add(item);
        menubar.add(menu);
    }

    /**
     * Caps the frame at the screen size less 200 pixels wide and 300 high. For example, on a
     * 1280x1024 screen with content preferring 1500x900, the result is 1080x724.
     */
    public Dimension getPreferredSize()
    {
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension ds = super.getPreferredSize();
        ss.width = Math.min(ss.width-200, ds.width);
        ss.height = Math.min(ss.height-300, ds.height);
        return ss;
    }

    public void setSource(StringArraySource sas)
    {
        _source = sas;
    }

  /**
   * Runs the first comparison on the event thread through invokeAndWait, blocking the caller until
   * it finishes. Identical inputs open only if the user agrees. On success it fills the window,
   * wires the bar to scroll the panes, packs, positions the frame over parent and shows it.
   */
  public void showDiff(final StringArraySource sas, final Frame parent)
  {
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          DiffRunner runner = new DiffRunner(sas);
          runner.setHorizontalDiff(isHorizontalDiff());
          runner.setObserver(new RunnerObserver()
          {
            public void cancel()
            {
              DiffTool.this.cancel();
            }

            public void done()
            {
              DiffTool.this.runnerDone();
            }
          });

          // For a top-level frame, getParent returns null, so the wait, confirmation and error
          // dialogs here have no owner.
          if (findDiff(runner, (Frame)getParent()))
          {
            // The question is asked only when the runner found no difference; the || skips it
            // otherwise.
            if (runner.isDiffFound() ||
                JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog((Frame)getParent(),
                             "The two files have no differences.\n Would you like to open them?",
                             DIFFANYWHERE,
                             JOptionPane.YES_NO_OPTION,
                             JOptionPane.QUESTION_MESSAGE))
            {
              diff_component.synchronizeVerticalScrolling(true);
              // Clicking the bar scrolls the panes so the clicked point is centred. For example,
              // with a view 2000 pixels high, a yWeight of 0.5 and a widthWeight of 0.1, the call
              // is scrollTo(1000 - 100) = 900. The caret is also moved to that relative position.
              final VisibleTextListener vtl =
                  new VisibleTextListener()
              {
                public void eventDispatched(DiffComponentEvent event)
                {
                  int h = diff_component.getViewHeight();
                  diff_component.scrollTo((int)(event.getYWeight() * h) -
                                          (int) (event.getWidthWeight() * h / 2.0));
                  diff_component.setCaret(event.getYWeight());
                }
              };

              diff_list = runner.getSelection();
              diff_count.setText(diff_list.size() + " differences found.");
              displayDiff(runner);
              // pack runs before positioning so that the centring uses the frame's real size.
              pack();

              bar.addListener(vtl);
              diff_component.resetToPreferredSizes();

              setLocationRelativeTo(parent);
              setVisible(true);
            }
          }
          else
          {
            DiffException de = runner.getException();
            if (de != null)
            {
              JOptionPane.showMessageDialog(getParent(),
                  de.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
            }
          }
        }

      });
    }
    catch (Exception e)
    {
      // Exceptions from the runnable arrive wrapped by invokeAndWait and are only printed.
      e.printStackTrace();
    }
  }

    private void nextPrevSetup(boolean next)
    {
        diff_component.showDiff(diff_list, next);
    }

    public void setLeftTitle(String msg)
    {
        diff_component.setLeftTitle(msg);
    }

    public void setRightTitle(String msg)
    {
        diff_component.setRightTitle(msg);
    }

    /**
     * Shows a modal wait dialog with a single Cancel option and runs diff_runner on a new thread.
     * The thread starts only when the dialog has opened, so runnerDone cannot try to hide it
     * before it is shown. setVisible returns once the dialog is hidden. The result is true only if
     * cancel() was called during the run.
     */
    private boolean findDiff(final DiffRunner diff_runner, Window parent)
    {
        Object [] options = {"Cancel"};
        waitMessage = new JOptionPane("Finding differences. Please wait.", JOptionPane.INFORMATION_MESSAGE,
                                      JOptionPane.CLOSED_OPTION, null, options).
                createDialog(parent, DIFFANYWHERE);
        waitMessage.addWindowListener(new WindowAdapter()
        {
            // A new thread is created for each call because a Thread can be started only once.
            Thread thread = new Thread(diff_runner);

            public void windowClosing(WindowEvent e)
            {
                // Stops the runner when the dialog is closed while the flag is still true, meaning
                // cancel() has not been called.
                if (DiffTool.this.cancel)
                    diff_runner.stop();
            }

            public void windowClosed(WindowEvent e)
            {
                if (DiffTool.this.cancel)
                    diff_runner.stop();
            }

            public void windowOpened(WindowEvent e)
            {
                thread.start();
            }
        });

        // Reset before setVisible, because setVisible blocks and the runner may change the flag
        // during that call.
        cancel = true;
        waitMessage.setVisible(true);
        return !cancel;
    }

    /**
     * Places comp1 over comp2. It first finds comp2's enclosing window or applet. If comp2 is
     * null, or it or that container is not showing, comp1 is centred on the screen. Otherwise
     * comp1 is centred on comp2's screen position and pushed back onto the screen.
     */
    public static void setLocationRelativeTo(Component comp1, Component comp2)
    {
        Container topParent = null;

        if (comp2 != null)
        {
            if (!(comp2 instanceof Window) && !(comp2 instanceof Applet))
            {
                for (Container c = comp2.getParent(); c != null; c = c.getParent())
                {
                    if (c instanceof Window || c instanceof Applet)
                    {
                        topParent = c;
                        break;
                    }
                }
            }
            else
            {
                topParent = (Container)comp2;
            }
        }

        if (comp2 == null || !comp2.isShowing() || topParent == null || !topParent.isShowing())
        {
            Dimension comp1Size = comp1.getSize();
            Dimension screenSize = comp1.getToolkit().getScreenSize();
            // Example: a 400x300 dialog on a 1280x1024 screen goes to (440, 362).
            comp1.setLocation((screenSize.width - comp1Size.width) / 2, (screenSize.height - comp1Size.height) / 2);
        }
        else
        {
            Point comp2Loc;
            Component c;
            Dimension comp2Size = comp2.getSize();
            if (!(topParent instanceof Applet))
            {
                comp2Loc = new Point(0, 0);
                // Locations are summed from comp2 up to and including the top window. A window's
                // location is in screen coordinates, so the sum is comp2's screen position.
                for (c = comp2; c != null; c = c.getParent())
                {
                    Point l = c.getLocation();
                    comp2Loc.x += l.x;
                    comp2Loc.y += l.y;
                    if (c == topParent)
                        break;
                }
            }
            else
            {
                // An applet's location is relative to its host rather than the screen, so the
                // on-screen position is asked for directly.
                comp2Loc = comp2.getLocationOnScreen();
            }

            Rectangle comp1Rect = comp1.getBounds();
            // Center it horizontally and vertically
            int x = comp2Loc.x + ((comp2Size.width - comp1Rect.width) >> 1);
            int y = comp2Loc.y + ((comp2Size.height - comp1Rect.height) >> 1);

            // Make sure it's not off the screen the left side is the most important.
            Dimension screenSize = comp1.getToolkit().getScreenSize();
            // When the bottom would run off the screen, comp1 is pinned to the bottom edge and
            // moved beside comp2: to its right if comp2 starts in the left half of the screen,
            // otherwise to its left.
            if (y + comp1Rect.height > screenSize.height)
            {
                y = screenSize.height - comp1Rect.height;
                if (comp2Loc.x < screenSize.width >> 1)
                {
                    x = comp2Loc.x + comp2Size.width;
                }
                else
                {
                    x = comp2Loc.x - comp1Rect.width;
                }
            }
            // Right-edge clamping comes before the left and top clamps, so a component wider than
            // the screen ends up at x = 0.
            if (x + comp1Rect.width > screenSize.width)
                x = screenSize.width - comp1Rect.width;
            if (x < 0)
                x = 0;
            if (y < 0)
                y = 0;

            comp1.setLocation(x, y);
        }
    }

    public StringArraySource getSource()
    {
        return _source;
    }

    /**
     * Clears the flag that findDiff returns negated. After this call, findDiff reports true and
     * the wait dialog's close handlers no longer stop the runner.
     */
    public void cancel()
    {
        cancel = false;
    }

    /**
     * Hiding the wait dialog makes the blocked setVisible in findDiff return. waitMessage exists
     * only after findDiff has been called.
     */
    public void runnerDone()
    {
        waitMessage.setVisible(false);
        waitMessage.dispose();
    }

    /**
     * The popup trigger is checked on press, on release and on click, because platforms differ in
     * which mouse event they mark as the trigger.
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            createPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            createPopup(e);
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            createPopup(e);
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Builds a source from the text selected in both panes and compares it. The documents,
     * selection bounds, difference lists and line offsets are captured in field initialisers when
     * the source is created, so later selection changes do not affect it. The new source then
     * becomes the current one.
     */
    private void diffSelectionAction()
    {
        StringArraySource sas = new StringArraySource(1, -1, 1, -1)
        {
            private final Document left_doc = diff_component.getLeftStyledDocument();
            private final Document right_doc = diff_component.getRightStyledDocument();

            private final int right_start = diff_component.getRightSelectionStart();
            private final int right_end = diff_component.getRightSelectionEnd();
            private final int left_start = diff_component.getLeftSelectionStart();
            private final int left_end = diff_component.getLeftSelectionEnd();

            // Both lists come from the last displayed runner, so their offsets match the documents
            // captured above.
            private final List left_list = getLastRunner().getLeftDiffList();
            private final List right_list = getLastRunner().getRightDiffList();

            private final int first_offset = DiffTool.this._source._first_from - 1;
            private final int second_offset = DiffTool.this._source._second_from - 1;

            // Left text is loaded first, then right. Each loader also sets its side's starting
            // line number.
            protected void load() throws DiffException
            {
                loadLeft();
                loadRight();
            }

            // Copies the right selection in three steps: the partial first line from the selection
            // start, the whole lines in between, and the partial last line up to the selection
            // end. Lines that belong to PADDING blocks are skipped, so that filler rows are not
            // compared as text.
            private void loadRight()
            {
                Element elm = right_doc.getDefaultRootElement();
                final int right_start_line = elm.getElementIndex(right_start);
                final int right_end_line = elm.getElementIndex(right_end);
                int counter = right_start_line;

                // Sets _second_from from the first selected line before any text is appended.
                initRightRange(right_start_line, right_end_line, right_list);
                DiffBlock db = DiffComponent.getDiffBlock(counter, right_list);
                Element e = elm.getElement(counter);
                if (db == null)
                {
                    try
                    {
                        // Takes the first line from the selection start to whichever comes first,
                        // the selection end or the line end. For example, a line spanning offsets
                        // 100 to 140 with a selection of 110 to 125 yields 15 characters.
                        appendSecond(right_doc.getText(right_start,
                                Math.min(right_end, e.getEndOffset())-right_start));
                    }
                    catch (BadLocationException badLocationException){}

                    ++counter;
                }
                else if (db.getType() == DiffBlock.PADDING)
                {
                    // A padding line contributes no text; counting resumes at the first line after
                    // the block.
                    counter = db.getOffset() + db.getLength();
                }
                else
                {
                    try
                    {
                        appendSecond(right_doc.getText(right_start,
                                Math.min(right_end, e.getEndOffset())-right_start));
                    }
                    catch (BadLocationException badLocationException){}

                    ++counter;
                }

                // Walks the lines strictly before the end line, so the end line is left for the
                // partial copy below.
                for (; counter < right_end_line; )
                {
                    db = DiffComponent.getDiffBlock(counter, right_list);
                    e = elm.getElement(counter);

                    if (db == null)
                    {
                        // Outside any block, the next block is looked up. If there is none (-1 or
                        // size()), every remaining line is copied; otherwise lines are copied up
                        // to that block's start or the end line, whichever comes first.
                        int pos = DiffComponent.getClosest(counter, right_list, true);
                        if (pos == -1 || pos == right_list.size())
                        {
                            try
                            {
                                for (; counter < right_end_line; )
                                {
                                    e = elm.getElement(counter++);
                                    appendSecond(right_doc.getText(e.getStartOffset(),
                                            e.getEndOffset()-e.getStartOffset()));
                                }
                            }
                            catch (BadLocationException badLocationException) {}
                        }
                        else
                        {
                            DiffBlock cl = (DiffBlock)right_list.get(pos);
                            try
                            {
                                for (; counter < Math.min(cl.getOffset(), right_end_line); )
                                {
                                    e = elm.getElement(counter++);
                                    appendSecond(right_doc.getText(e.getStartOffset(),
                                            e.getEndOffset()-e.getStartOffset()));
                                }
                            }
                            catch (BadLocationException badLocationException) {}
                        }
                    }
                    else if (db.getType() == DiffBlock.PADDING)
                    {
                        // Jumps over the whole padding block in one step.
                        counter = db.getOffset() + db.getLength();
                    }
                    else
                    {
                        try
                        {
                            // Inside a non-padding block, lines are copied up to the block's end
                            // or the end line, whichever comes first.
                            for (; counter < Math.min((db.getOffset() + db.getLength()), right_end_line); )
                            {
                                e = elm.getElement(counter++);
                                appendSecond(right_doc.getText(e.getStartOffset(),
                                        e.getEndOffset()-e.getStartOffset()));
                            }
                        }
                        catch (BadLocationException badLocationException) {}
                    }
                }

                // Copies the last line only when the selection ends inside it, meaning the line
                // ends after right_end. The text runs from the line start to right_end; padding
                // lines are skipped here too.
                db = DiffComponent.getDiffBlock(counter, right_list);
                e = elm.getElement(counter);
                if (e != null && e.getEndOffset() > right_end)
                {
                    if (db == null)
                    {
                        try
                        {
                            appendSecond(right_doc.getText(e.getStartOffset(), right_end-e.getStartOffset()));
                        }
                        catch (BadLocationException badLocationException){}
                    }
                    else if (db.getType() != DiffBlock.PADDING)
                    {
                        try
                        {
                            appendSecond(right_doc.getText(e.getStartOffset(), right_end-e.getStartOffset()));
                        }
                        catch (BadLocationException badLocationException){}
                    }
                }
            }

            // Maps the display line start to a one-based source line number in _first_from. Inside
            // a block, it is start - offset + lineNumber; for example, offset 20, lineNumber 18
            // and start 23 give 21. With no earlier block, it is start + 1. After a padding block
            // it subtracts the block's length: offset 10, length 3, lineNumber 9 and start 15 give
            // 9 + (5 - 3) = 11. After another kind of block, the same values give 14.
            private void initLeftRange(int start, int end, List list)
            {
                DiffBlock db = DiffComponent.getDiffBlock(start, list);
                if (db == null)
                {
                    int index = DiffComponent.getClosest(start, list, false);
                    if (index == -1)
                    {
                        _first_from = start+1;
                    }
                    else
                    {
                        db = (DiffBlock)list.get(index);
                        if (db.getType() == DiffBlock.PADDING)
                            _first_from = db.getLineNumber() + ((start-db.getOffset())-db.getLength());
                        else
                            _first_from = db.getLineNumber() + (start-db.getOffset());
                    }
                }
                else
                {
                    _first_from = start+1-(1+db.getOffset()-db.getLineNumber());
                }

                // Adds the offset from the current source so the number stays relative to the
                // original input.
                _first_from += first_offset;
            }

            // Same mapping as initLeftRange, using the right list and filling _second_from.
            private void initRightRange(int start, int end, List list)
            {
                DiffBlock db = DiffComponent.getDiffBlock(start, list);

                if (db == null)
                {
                    int index = DiffComponent.getClosest(start, list, false);
                    if (index == -1)
                    {
                        _second_from = start + 1;
                    }
                    else
                    {
                        db = (DiffBlock)list.get(index);
                        if (db.getType() == DiffBlock.PADDING)
                            _second_from = db.getLineNumber() + ((start-db.getOffset())-db.getLength());
                        else
                            _second_from = db.getLineNumber() + (start - db.getOffset() );
                    }
                }
                else
                {
                    _second_from = start + 1 - (1 + db.getOffset() - db.getLineNumber());
                }

                _second_from += second_offset;
            }

            // Same three-step copy as loadRight, reading the left document and appending to the
            // first side.
            private void loadLeft()
            {
                Element elm = left_doc.getDefaultRootElement();
                final int left_start_line = elm.getElementIndex(left_start);
                final int left_end_line = elm.getElementIndex(left_end);

                int counter = left_start_line;

                // Sets _first_from before any text is appended.
                initLeftRange(left_start_line, left_end_line, left_list);

                DiffBlock db = DiffComponent.getDiffBlock(counter, left_list);
                Element e = elm.getElement(counter);

                if (db == null)
                {
                    try
                    {
                        // Takes the first line from the selection start to the selection end or
                        // the line end, whichever comes first.
                        appendFirst(left_doc.getText(left_start,
                                Math.min(left_end, e.getEndOffset()) - left_start));
                    }
                    catch (BadLocationException badLocationException){}
                    ++counter;
                }
                else if (db.getType() == DiffBlock.PADDING)
                {
                    // A padding line contributes no text; counting resumes after the block.
                    counter = db.getOffset() + db.getLength();
                }
                else
                {
                    try
                    {
                        appendFirst(left_doc.getText(left_start,
                                Math.min(left_end, e.getEndOffset()) - left_start));
                    }
                    catch (BadLocationException badLocationException){}
                    ++counter;
                }

                for (; counter < left_end_line; )
                {
                    db = DiffComponent.getDiffBlock(counter, left_list);
                    e = elm.getElement(counter);

                    if (db == null)
                    {
                        // Outside any block, lines are copied up to the next block, or to the end
                        // line when there is no later block.
                        int index = DiffComponent.getClosest(counter, left_list, true);
                        if (index == -1 || index == left_list.size())
                        {
                            try
                            {
                                for (; counter < left_end_line; )
                                {
                                    e = elm.getElement(counter++);
                                    appendFirst(left_doc.getText(e.getStartOffset(),
                                            e.getEndOffset()-e.getStartOffset()));
                                }
                            }
                            catch (BadLocationException badLocationException) {}
                        }
                        else
                        {
                            DiffBlock cl = (DiffBlock)left_list.get(index);
                            try
                            {
                                for (; counter < Math.min(cl.getOffset(), left_end_line); )
                                {
                                    e = elm.getElement(counter++);
                                    appendFirst(left_doc.getText(e.getStartOffset(),
                                            e.getEndOffset()-e.getStartOffset()));
                                }
                            }
                            catch (BadLocationException badLocationException) {}
                        }
                    }
                    else if (db.getType() == DiffBlock.PADDING)
                    {
                        counter = db.getOffset() + db.getLength();
                    }
                    else
                    {
                        try
                        {
                            // Inside a non-padding block, lines are copied up to its end or the
                            // end line.
                            for (; counter < Math.min((db.getOffset() + db.getLength()), left_end_line); )
                            {
                                e = elm.getElement(counter++);
                                appendFirst(left_doc.getText(e.getStartOffset(),
                                        e.getEndOffset()-e.getStartOffset()));
                            }
                        }
                        catch (BadLocationException badLocationException) {}
                    }
                }

                db = DiffComponent.getDiffBlock(counter, left_list);
                e = elm.getElement(counter);
                // The partial last line is added only when the selection ends inside it and the
                // line is not padding.
                if (e != null && e.getEndOffset() > left_end)
                {
                    if (db == null)
                    {
                        try
                        {
                            appendFirst(left_doc.getText(e.getStartOffset(), left_end-e.getStartOffset()));
                        }
                        catch (BadLocationException badLocationException){}
                    }
                    else if (db.getType() != DiffBlock.PADDING)
                    {
                        try
                        {
                            appendFirst(left_doc.getText(e.getStartOffset(), left_end-e.getStartOffset()));
                        }
                        catch (BadLocationException badLocationException){}
                    }
                }
            }

        };

        // The source is set before reload, so a later Reload repeats this selection comparison
        // rather than the earlier one.
        _source = sas;
        reload(sas);
    }

    /**
     * Builds a new popup on each trigger from the shared actions, so every entry reflects their
     * current enabled state. It is then placed so it stays inside the enclosing frame or dialog.
     */
    protected void createPopup(MouseEvent e) 
    {
        Point p = e.getPoint();
        Component c = (Component)e.getSource();
        popup = new JPopupMenu();
        popup.add(new JMenuItem(copyAction));
        // JPopupMenu.add(Action) creates the menu item for the action.
        popup.add(selectAllAction);
        popup.addSeparator();
        popup.add(findAction);
        popup.addSeparator();
        popup.add(diffSelectionAction);
        popup.addSeparator();
        JMenuItem menuItem;
        // The text is overridden because these two actions have only icons and descriptions, no
        // NAME.
        menuItem = new JMenuItem(nextAction);
        menuItem.setText("Next");
        popup.add(menuItem);
        menuItem = new JMenuItem(prevAction);
        menuItem.setText("Previous");
        popup.add(menuItem);
        Point poff = getSuitableLocation(p, popup.getPreferredSize(), c);
        popup.show(c, poff.x, poff.y);
    }

    /**
     * Adjusts p in place and returns it. p is converted to screen coordinates and moved left or up
     * so the popup fits within the first JFrame or JDialog ancestor, then converted back to c's
     * coordinates. Example: a frame spanning screen x 0 to 800, a click at x 700 and a popup 150
     * wide give x = 650.
     */
    protected Point getSuitableLocation(Point p, Dimension size, Component c) 
    {
        Component ancestor = c;

        // Stops at the first frame or dialog. If there is none, p is returned unchanged in
        // component coordinates.
        while ((ancestor != null) && !(ancestor instanceof JFrame) && !(ancestor instanceof JDialog)) 
        {
            ancestor = ancestor.getParent();
        }

        if (ancestor != null) 
        {
            Rectangle rb = (ancestor).getBounds();

            SwingUtilities.convertPointToScreen(p, c);

            int x, y;

            if (p.x + size.width > rb.x + rb.width) 
            {
                x = rb.x + rb.width - size.width;
            }
            else 
            {
                x = p.x;
            }

            if (p.y + size.height > rb.y + rb.height) 
            {
                y = rb.y + rb.height - size.height;
            }
            else 
            {
                y = p.y;
            }

            // The adjusted position is used only when both coordinates are non-negative; otherwise
            // the converted click point stays as it is.
            if (x >= 0 && y >= 0) 
            {
                p.x = x;
                p.y = y;
            }

            // Converted back because popup.show expects coordinates relative to the invoking
            // component.
            SwingUtilities.convertPointFromScreen(p, c);
        }
        return p;
    }

    /**
     * Called by the constructor after init; any exception it throws is printed there.
     */
    private void jbInit() throws Exception
    {
    }

}
