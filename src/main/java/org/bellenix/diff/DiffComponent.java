/*
 * Shows two texts side by side, each in a read-only text area inside a scroll pane that has a
 * line-number area as its row header, with both wrapped in titled panels inside a horizontal split
 * pane. setLeftStyledDocument and setRightStyledDocument take a DiffRunner, highlight each diff
 * block across whole lines, add highlights inside lines, and build a line-number column that
 * leaves blank rows for lines that exist only on the other side. Focus and mouse listeners record
 * which side is active and colour its title, and viewport listeners keep row headers aligned and
 * can mirror scroll positions between the sides. Vertical scrolling of the right pane is reported
 * to VisibleTextListeners as fractions of the view height. The navigation helpers binary-search a
 * block list that they assume is ordered by offset.
 */
package org.bellenix.diff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Swing component that owns both panes, the scroll and focus wiring, and the highlight painter
 * caches used when documents are installed.
 */
public class DiffComponent extends JComponent {
    JSplitPane split;
    /**
     * Cache with one delegating painter per Color, used for highlights inside lines, so repeated
     * highlights in the same colour share one painter.
     */
    private Map _default_painters = new HashMap();
    /**
     * Cache with one DiffPainter per Color, used for highlights that span whole lines of a block.
     */
    private Map _diff_painters = new HashMap();
    private TitledPanel panel_left;
    private TitledPanel panel_right;
    private SourcePane diff_left;
    private SourcePane diff_right;
    private JScrollPane scroll_left;
    private JScrollPane scroll_right;
    private JTextArea right_line_number_panel;
    private JTextArea left_line_number_panel;
    /**
     * Off at construction; synchronizeVerticalScrolling sets it, and both main-viewport listeners
     * read it on every scroll change.
     */
    private boolean vertical_scroll_flag = false;
    /**
     * Starts from the DiffOptions "hsync" property, and only the exact string "true" turns it on.
     */
    private boolean horizontal_scroll_flag =
        "true".equals(DiffOptions.getInstance().getProperty("hsync"));
    /**
     * The pane that last gained focus, starting as the left pane; showDiff moves the caret in this
     * pane.
     */
    JTextComponent active_component;
    /**
     * Sends DiffComponentEvents to the VisibleTextListeners registered through addListener.
     */
    private EventSupport support = new EventSupport();
    /**
     * Records caret listeners so notifyCaretListeners can forward events, in addition to
     * registering them directly on both panes.
     */
    private LinkedList caret_listeners = new LinkedList();

    public DiffComponent() {
        // left panel components
        scroll_left = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Default scrollbar policies; the adjustment listener and scrollTo both use this pane's
        // vertical scrollbar.
        scroll_right = new JScrollPane();
        diff_left = new SourcePane();
        diff_left.setEditable(false);
        diff_left.setFont(new Font("Courier", Font.PLAIN, 12));
        left_line_number_panel = new JTextArea();
        // The line-number area cannot take focus, so a click on it activates its side only through
        // the mouse adapter, which moves focus to the text pane.
        left_line_number_panel.setFocusable(false);
        left_line_number_panel.setBackground(this.getBackground());
        left_line_number_panel.setEditable(false);
        left_line_number_panel.setFont(new Font("Courier", Font.PLAIN, 12));
        // Line numbers sit in their own viewport, which is installed as the row header so they
        // scroll vertically beside the text.
        JViewport left_viewport = new JViewport();
        left_viewport.add(left_line_number_panel);
        scroll_left.setRowHeader(left_viewport);
        scroll_left.getViewport().add(diff_left);

        // Matches the initial title colours set further down, where the left panel is marked
        // active.
        active_component = diff_left;
        // Shared by the left pane, its line numbers and its title bar. panel_left and panel_right
        // are assigned later in this constructor and are read only when a focus event arrives.
        FocusListener listener = new FocusListener() {

            public void focusGained(FocusEvent e) {
                active_component = diff_left;
                panel_left.setActive(true);
                panel_right.setActive(false);
            }

            public void focusLost(FocusEvent e) {
            }

        };
        diff_left.addFocusListener(listener);
        left_line_number_panel.addFocusListener(listener);
        // Any press, release or click moves focus to the left text pane, and that fires the focus
        // listener above, so clicking the line numbers or the title activates the left side.
        MouseAdapter mouse_adapter = new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                diff_left.requestFocus();
            }

            public void mousePressed(MouseEvent e) {
                diff_left.requestFocus();
            }

            public void mouseReleased(MouseEvent e) {
                diff_left.requestFocus();
            }

        };
        diff_left.addMouseListener(mouse_adapter);
        left_line_number_panel.addMouseListener(mouse_adapter);

        // right panel components
        diff_right = new SourcePane();
        diff_right.setFont(new Font("Courier", Font.PLAIN, 12));
        diff_right.setEditable(false);
        right_line_number_panel = new JTextArea();
        right_line_number_panel.setBackground(this.getBackground());
        right_line_number_panel.setFocusable(false);
        right_line_number_panel.setEditable(false);
        right_line_number_panel.setFont(new Font("Courier", Font.PLAIN, 12));
        JViewport right_viewport = new JViewport();
        right_viewport.add(right_line_number_panel);
        scroll_right.setRowHeader(right_viewport);
        scroll_right.getViewport().add(diff_right);

        // Mirror of the left listener: marks the right pane active and swaps the title colours.
        FocusListener right_listener = new FocusListener() {

            public void focusGained(FocusEvent e) {
                active_component = diff_right;
                panel_right.setActive(true);
                panel_left.setActive(false);
            }

            public void focusLost(FocusEvent e) {
            }

        };
        diff_right.addFocusListener(right_listener);
        right_line_number_panel.addFocusListener(right_listener);
        MouseAdapter right_mouse_adapter = new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                diff_right.requestFocus();
            }

            public void mousePressed(MouseEvent e) {
                diff_right.requestFocus();
            }

            public void mouseReleased(MouseEvent e) {
                diff_right.requestFocus();
            }

        };
        diff_right.addMouseListener(right_mouse_adapter);
        right_line_number_panel.addMouseListener(right_mouse_adapter);

        // When the right row header is scrolled, its y position is copied to the right main
        // viewport. The copy happens only when the two differ, so the update does not keep echoing
        // between the two viewports.
        right_viewport.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                Point right_point = scroll_right.getViewport().getViewPosition();
                Point point = right_viewport.getViewPosition();
                if (point.y != right_point.y) {
                    right_point.y = point.y;
                    scroll_right.getViewport().setViewPosition(right_point);
                }
            }

        });

        // Same as the right header listener, for the left row header and the left main viewport.
        left_viewport.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                Point left_point = scroll_left.getViewport().getViewPosition();
                Point point = left_viewport.getViewPosition();
                if (point.y != left_point.y) {
                    left_point.y = point.y;
                    scroll_left.getViewport().setViewPosition(left_point);
                }
            }

        });

        // When either sync flag is on, the right viewport's y, its x, or both are copied to the
        // left viewport. Example with vertical sync only: right at (0,240) and left at (30,0)
        // makes left (30,240). The left listener then copies back, and on the synced axis the
        // values already match.
        scroll_right.getViewport().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (vertical_scroll_flag || horizontal_scroll_flag) {
                    Point left_point = scroll_left.getViewport().getViewPosition();
                    Point point = scroll_right.getViewport().getViewPosition();
                    if (vertical_scroll_flag) {
                        if (point.y != left_point.y) {
                            left_point.y = point.y;
                        }
                    }
                    if (horizontal_scroll_flag) {
                        if (point.x != left_point.x) {
                            left_point.x = point.x;
                        }
                    }
                    scroll_left.getViewport().setViewPosition(left_point);
                }
            }
        });

        // Reverse of the right listener: the left position is copied onto the synced axes of the
        // right viewport.
        scroll_left.getViewport().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (vertical_scroll_flag || horizontal_scroll_flag) {
                    Point left_point = scroll_left.getViewport().getViewPosition();
                    Point point = scroll_right.getViewport().getViewPosition();
                    if (vertical_scroll_flag) {
                        if (point.y != left_point.y) {
                            point.y = left_point.y;
                        }
                    }
                    if (horizontal_scroll_flag) {
                        if (point.x != left_point.x) {
                            point.x = left_point.x;
                        }
                    }
                    scroll_right.getViewport().setViewPosition(point);
                }
            }

        });

        // The panels also get each side's focus and mouse listeners, so a click on a title
        // activates that side.
        panel_left = new TitledPanel(scroll_left, listener, mouse_adapter);
        panel_right = new TitledPanel(scroll_right, right_listener, right_mouse_adapter);

        panel_left.setActive(true);
        panel_right.setActive(false);

        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel_left, panel_right);

        // Extra width is divided evenly between the two sides, and the layout is redrawn while the
        // divider is dragged.
        split.setResizeWeight(0.5);
        split.setContinuousLayout(true);

        setLayout(new BorderLayout());
        add("Center", split);
        // Each vertical adjustment of the right pane reports the part of the content above the
        // view and the part that is visible. Example: view y 200, view height 100, content height
        // 1000 gives 0.2 and 0.1. With a content height of 0 the double divisions give NaN or
        // infinity instead of throwing.
        scroll_right.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                Rectangle first_rect = scroll_right.getViewport().getViewRect();
                Dimension size = scroll_right.getViewport().getViewSize();
                support.fireEvent(new DiffComponentEvent(DiffComponent.this,
                                                         (double)first_rect.y / size.height,
                                                         (double)first_rect.height / size.height));
            }

        }

        );
    }

    public JTextComponent getActiveComponent() {
        return active_component;
    }

    public Document getLeftStyledDocument() {
        return diff_left.getDocument();
    }

    public Document getRightStyledDocument() {
        return diff_right.getDocument();
    }

    /**
     * Replaces the left highlights, builds the left line-number column, and installs the
     * DiffRunner's left document. Block offsets are used as line indices into the root element.
     * Each block gets a whole-line highlight from its first line to its last, and each Pair gets
     * an HDIFF highlight at its line start plus pair.offset, spanning pair.length characters.
     */
    public void setLeftStyledDocument(DiffRunner doc) {
        Document document = doc.getLeftStyledDocument();
        List diff_list = doc.getLeftDiffList();
        int count = doc.getLeftCount();
        diff_left.getHighlighter().removeAllHighlights();
        Element root_element = document.getDefaultRootElement();
        Element element = null;
        Element line;
        DefaultStyledDocument line_number_doc = new DefaultStyledDocument();
        int line_number = 1;
        // line_number counts this side's real lines from 1, so subtracting 1 makes the first
        // printed number equal getLeftStartLine; for example, a start line of 10 gives line_start
        // 9 and prints 10 first.
        int line_start = doc.getLeftStartLine() - line_number;

        try {
            for (Iterator iter = diff_list.iterator(); iter.hasNext(); ) {
                DiffBlock block = (DiffBlock)iter.next();

                line = root_element.getElement(block.getOffset());
                element = root_element.getElement(block.getOffset() + block.getLength() - 1);
                addLeftLineHighlight(line.getStartOffset(), element.getEndOffset(),
                    block.getColor());

                HDiffBlock hblock = (HDiffBlock)doc.getLeftHDiffList().get(block);
                if (hblock != null) {
                    List list = hblock.getDiffs();
                    for (Iterator diff_iter = list.iterator(); diff_iter.hasNext(); ) {
                        HDiffBlock.Pair pair = (HDiffBlock.Pair)diff_iter.next();
                        line = root_element.getElement(block.getOffset() + pair.line);
                        addLeftHighlight(line.getStartOffset() + pair.offset,
                            line.getStartOffset() + pair.offset + pair.length,
                            DiffBlock.getColor(DiffBlock.HDIFF));
                    }
                }

                if (block.getType() == DiffBlock.CHANGED
                    || block.getType() == DiffBlock.LEFTONLY) {

                    while (line_number < block.getLineNumber() + block.getLength()) {
                        line_number_doc.insertString(line_number_doc.getLength(), Integer.toString(
                            line_start + line_number++) + "\n", null);
                    }
                } else {
                    while (line_number < block.getLineNumber()) {
                        line_number_doc.insertString(line_number_doc.getLength(), Integer.toString(
                            line_start + line_number++) + "\n", null);
                    }

                    // lines missing on this side get an empty line number
                    for (int index = line_number; index < block
                            .getLineNumber() + block.getLength(); index++) {
                        line_number_doc.insertString(line_number_doc.getLength(), "\n", null);
                    }
                }
            }
            // Lines after the last block keep being numbered until line_number reaches count.
            while (line_number < count) {
                line_number_doc.insertString(line_number_doc.getLength(),
                    Integer.toString(line_start + line_number++) +
                    "\n", null);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        diff_left.setDocument(document);
        left_line_number_panel.setDocument(line_number_doc);
        diff_left.setTabSize(4);
    }

    /**
     * Same procedure as the left side, but numbering runs through CHANGED and RIGHTONLY blocks and
     * starts from getRightStartLine.
     */
    public void setRightStyledDocument(DiffRunner doc) {
        Document document = doc.getRightStyledDocument();
        List diff_list = doc.getRightDiffList();
        int count = doc.getRightCount();
        diff_right.getHighlighter().removeAllHighlights();
        Element root_element = document.getDefaultRootElement();
        Element element = null;
        Element line;
        DefaultStyledDocument line_number_doc = new DefaultStyledDocument();

        try {
            int line_start = doc.getRightStartLine() - 1;
            int line_number = 1;
            for (Iterator iter = diff_list.iterator(); iter.hasNext(); ) {
                DiffBlock block = (DiffBlock)iter.next();
                line = root_element.getElement(block.getOffset());
                element = root_element.getElement(block.getOffset() + block.getLength() - 1);
                addRightLineHighlight(line.getStartOffset(), element.getEndOffset(),
                    block.getColor());

                HDiffBlock hblock = (HDiffBlock)doc.getRightHDiffList().get(block);
                if (hblock != null) {
                    List list = hblock.getDiffs();
                    for (Iterator diff_iter = list.iterator(); diff_iter.hasNext(); ) {
                        HDiffBlock.Pair pair = (HDiffBlock.Pair)diff_iter.next();
                        line = root_element.getElement(block.getOffset() + pair.line);
                        addRightHighlight(line.getStartOffset() + pair.offset,
                            line.getStartOffset() + pair.offset + pair.length,
                            DiffBlock.getColor(DiffBlock.HDIFF));
                    }
                }

                if (block.getType() == DiffBlock.CHANGED
                    || block.getType() == DiffBlock.RIGHTONLY) {

                    while (line_number < block.getLineNumber() + block.getLength()) {
                        line_number_doc.insertString(line_number_doc.getLength(), Integer.toString(
                            line_start + line_number++) + "\n", null);
                    }
                } else {
                    while (line_number < block.getLineNumber()) {
                        line_number_doc.insertString(line_number_doc.getLength(), Integer.toString(
                            line_start + line_number++) + "\n", null);
                    }

                    // lines missing on this side get an empty line number
                    for (int index = line_number; index < block
                            .getLineNumber() + block.getLength(); index++) {
                        line_number_doc.insertString(line_number_doc.getLength(), "\n", null);
                    }
                }
            }
            while (line_number < count) {
                line_number_doc.insertString(line_number_doc.getLength(),
                    Integer.toString(line_start + line_number++) + "\n", null);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        diff_right.setDocument(document);
        right_line_number_panel.setDocument(line_number_doc);
        diff_right.setTabSize(4);
    }

    /**
     * Restores preferred sizes, then puts the divider back at the middle.
     */
    public void resetToPreferredSizes() {
        split.resetToPreferredSizes();
        split.setDividerLocation(0.5);
    }

    public void setLeftTitle(String title) {
        panel_left.setTitle(title);
    }

    public void setRightTitle(String title) {
        panel_right.setTitle(title);
    }

    /**
     * Only changes the flag; the panes line up the next time either viewport moves.
     */
    public void synchronizeVerticalScrolling(boolean flag) {
        vertical_scroll_flag = flag;
    }

    public void synchronizeHorizontalScrolling(boolean flag) {
        horizontal_scroll_flag = flag;
    }

    /**
     * Text area with a custom caret. On focus loss it only hides the caret and does not change
     * selection visibility as the default handling does, so a selection stays drawn after focus
     * moves to the other pane.
     */
    class SourcePane extends JTextArea {

        public SourcePane() {
            super();
            Caret c = new DefaultCaret() {

                public void focusLost(FocusEvent evt) {
                    setVisible(false);
                }

            };
            super.setCaret(c);
        }

    }

    class TitledPanel extends JPanel {
        /**
         * The preferred size is capped so the title does not widen the panel: width at most half
         * of (screen width minus 200), height at most screen height minus 300. For example, a
         * 1920-pixel-wide screen caps the width at 860.
         */
        private JTextField titleLabel = new JTextField() {
            public Dimension getPreferredSize() {
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                Dimension pref = super.getPreferredSize();
                d.width = Math.min((d.width - 200) / 2, pref.width);
                d.height = Math.min(d.height - 300, pref.height);
                return d;
            }

        };
        Color default_background;
        Color default_foreground;

        /**
         * Shows the text "Test" until setTitle is called.
         */
        TitledPanel(JComponent comp, FocusListener focus_listener,
            MouseListener mouse_listener) {
            this("Test", comp, focus_listener, mouse_listener);
        }

        TitledPanel(String title, JComponent comp, FocusListener focus_listener,
            MouseListener mouse_listener) {
            this.setLayout(new BorderLayout());
            titleLabel.setText(title);
            titleLabel.setEditable(false);
            add("North", titleLabel);
            add("Center", comp);
            // The defaults are captured before any setActive call, so setActive(false) can restore
            // them.
            titleLabel.setBackground(this.getBackground());
            default_background = this.getBackground();
            default_foreground = titleLabel.getForeground();

            titleLabel.addFocusListener(focus_listener);
            titleLabel.addMouseListener(mouse_listener);
            // The title is not focusable; its mouse listener moves focus to the text pane, and
            // that is how a title click activates the side.
            titleLabel.setFocusable(false);
        }

        public void setTitle(String title) {
            titleLabel.setText(title);
        }

        public String getTitle() {
            return titleLabel.getText();
        }

        /**
         * The active side gets a navy title with white text; the inactive side gets the captured
         * default colours.
         */
        public void setActive(boolean flag) {
            if (flag) {
                titleLabel.setBackground(new Color(0, 0, 128));
                titleLabel.setForeground(Color.white);
            } else {
                titleLabel.setBackground(default_background);
                titleLabel.setForeground(default_foreground);
            }
        }

        public void addListener(MouseListener listener) {
            titleLabel.addMouseListener(listener);
        }

    }

    /**
     * Binary search for the block whose range [offset, offset + length) contains offset. It
     * assumes blocks are ordered by offset and do not overlap, and returns null when no block
     * matches; an empty list skips the loop because end starts at -1.
     */
    static DiffBlock getDiffBlock(int offset, List diff_list) {
        int start, end, middle;
        start = 0;
        end = diff_list.size() - 1;
        DiffBlock block;
        while (start <= end) {
            middle = (start + end) / 2;
            block = (DiffBlock)diff_list.get(middle);
            if ((offset >= block.getOffset()) && offset < block.getOffset() + block.getLength()) {
                return block;
            } else if (block.getOffset() > offset) {
                end = middle - 1;
            } else {
                start = middle + 1;
            }
        }
        return null;
    }

    /**
     * Returns the index of the block after offset (after true) or before it (after false). If
     * offset lies inside a block, the result is that block's index plus or minus 1, which can be
     * -1 or size, so callers must range-check it. Otherwise the last probed index decides the
     * result.
     */
    static int getClosest(int offset, List list, boolean after) {
        int start, end, middle;
        start = 0;
        end = list.size() - 1;
        middle = 0;
        DiffBlock block;
        while (start <= end) {
            middle = (start + end) / 2;
            block = (DiffBlock)list.get(middle);
            if ((offset >= block.getOffset()) && (offset < block.getOffset() + block.getLength())) {
                if (after) {
                    return middle + 1;
                } else {
                    return middle - 1;
                }
            } else if (block.getOffset() > offset) {
                end = middle - 1;
            } else {
                start = middle + 1;
            }
        }
        // Example with blocks at 5, 20 and 40, each of length 3, and offset 25: the search probes
        // 20 and then 40 and ends with middle 2. For after, 40 is not below 25, so it returns 2;
        // for before, it returns 1. An empty list leaves middle at 0, which fails the size check,
        // so -1 is returned.
        if (middle >= 0 && middle < list.size()) {
            block = (DiffBlock)list.get(middle);
            if (after) {
                if (block.getOffset() < offset) {
                    return middle + 1;
                } else {
                    return middle;
                }
            } else {
                if (block.getOffset() < offset) {
                    return middle;
                } else {
                    return middle - 1;
                }
            }
        }

        return -1;
    }

    /**
     * Moves the caret of the active pane to the nearest block after or before the caret's line.
     * The caret's line index is compared with block offsets, so diff_list has to be the block list
     * of the active side.
     */
    public void showDiff(List diff_list, boolean forward) {
        JTextComponent component = getActiveComponent();
        int offset = component.getCaretPosition();
        int line_number = component.getDocument().getDefaultRootElement().getElementIndex(offset);
        int which = getClosest(line_number, diff_list, forward);
        if (which >= 0 && which <= diff_list.size() - 1) {
            offset = ((DiffBlock)diff_list.get(which)).getOffset();
            Element line = component.getDocument().getDefaultRootElement()
                .getElement(offset);
            // Each caret move scrolls the caret into view, so the end of the line is brought into
            // view before the caret settles on the start. The end is capped at the document length
            // because the last line's end offset goes one past it.
            component.setCaretPosition(line.getStartOffset());
            component.setCaretPosition(Math.min(line.getEndOffset(),
                component.getDocument().getLength()));
            component.setCaretPosition(line.getStartOffset());
        }
    }

    /**
     * The argument is used directly as a scrollbar value, in the same units as the scroll model,
     * and is clamped to the scrollbar's minimum and maximum. JScrollBar's model also limits it to
     * maximum minus extent.
     */
    public void scrollTo(int line) {
        int v1 = Math.max(scroll_right.getVerticalScrollBar().getMinimum(), line);
        v1 = Math.min(scroll_right.getVerticalScrollBar().getMaximum(), v1);
        scroll_right.getVerticalScrollBar().setValue(v1);
    }

    /**
     * The listener is registered on both panes and also recorded; removeCaretListener undoes all
     * three.
     */
    public void addCaretListener(CaretListener listener) {
        caret_listeners.add(listener);
        diff_left.addCaretListener(listener);
        diff_right.addCaretListener(listener);
    }

    public void removeCaretListener(CaretListener listener) {
        diff_left.removeCaretListener(listener);
        diff_right.removeCaretListener(listener);
        caret_listeners.remove(listener);
    }

    /**
     * Passes the event to each listener recorded by addCaretListener, in the order they were
     * added.
     */
    private void notifyCaretListeners(CaretEvent event) {
        for (Iterator iter = caret_listeners.iterator(); iter.hasNext(); ) {
            CaretListener l = (CaretListener)iter.next();
            l.caretUpdate(event);
        }
    }

    /**
     * Pixel height of the right view, which is the same denominator used in the scroll events.
     */
    public int getViewHeight() {
        Dimension d = scroll_right.getViewport().getViewSize();
        return d.height;
    }

    public void addListener(VisibleTextListener listener) {
        support.addListener(listener);
    }

    public void removeListener(VisibleTextListener listener) {
        support.removeListener(listener);
    }

    /**
     * Creates and caches a painter for a colour on first use. It delegates to
     * DefaultHighlightPainter, so it only marks the highlighted characters. Lookup relies on Color
     * equality, which compares RGB values.
     */
    private Highlighter.HighlightPainter getDefaultPainter(Color color) {
        Highlighter.HighlightPainter painter = (Highlighter.HighlightPainter)_default_painters
            .get(color);
        if (painter == null) {
            painter = new Highlighter.HighlightPainter() {

                Highlighter.HighlightPainter painter =
                    new DefaultHighlighter.DefaultHighlightPainter(color);

                public void paint(Graphics g, int offset0, int offset1, Shape bounds
                    , JTextComponent c) {
                    painter.paint(g, offset0, offset1, bounds, c);
                }

            };
            _default_painters.put(color, painter);
        }
        return painter;
    }

    /**
     * Creates and caches a DiffPainter for a colour on first use, so its highlight is painted as
     * full-width line bands.
     */
    private Highlighter.HighlightPainter getPainter(Color color) {
        Highlighter.HighlightPainter painter = (Highlighter.HighlightPainter)_diff_painters
            .get(color);
        if (painter == null) {
            painter = new DiffPainter(color);
            _diff_painters.put(color, painter);
        }
        return painter;
    }

    /**
     * Character-range highlight on the left pane; a bad range prints the message and adds no
     * highlight.
     */
    public void addLeftHighlight(int start, int end, Color color) {
        try {
            diff_left.getHighlighter().addHighlight(start, end, getDefaultPainter(color));
        } catch (BadLocationException e) {
            System.out.println(e.getMessage());
        }
    }

    public void addRightHighlight(int start, int end, Color color) {
        try {
            diff_right.getHighlighter().addHighlight(start, end, getDefaultPainter(color));
        } catch (BadLocationException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Whole-line highlight on the left pane; a bad range prints the message and adds no highlight.
     */
    public void addLeftLineHighlight(int start, int end, Color color) {
        try {
            diff_left.getHighlighter().addHighlight(start, end, getPainter(color));
        } catch (BadLocationException e) {
            System.out.println(e.getMessage());
        }
    }

    public void addRightLineHighlight(int start, int end, Color color) {
        try {
            diff_right.getHighlighter().addHighlight(start, end, getPainter(color));
        } catch (BadLocationException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Installs the popup listener on both text panes, their title bars
     * and their line number panels.
     */
    public void addPopupListener(MouseListener listener) {
        // Clicks on any of these also trigger the focus adapters registered earlier, so the
        // clicked side becomes active as well.
        diff_left.addMouseListener(listener);
        diff_right.addMouseListener(listener);
        panel_left.addListener(listener);
        panel_right.addListener(listener);
        right_line_number_panel.addMouseListener(listener);
        left_line_number_panel.addMouseListener(listener);
    }

    /**
     * Maps a fraction, expected between 0 and 1, to a line in each pane and puts the caret at that
     * line's start. Example: 101 lines and 0.5 gives index 50. Values above 1 are clamped to the
     * last line.
     */
    protected void setCaret(double position) {

        Element root = diff_left.getDocument().getDefaultRootElement();
        int element_count = root.getElementCount() - 1;
        int index = (int)(element_count * position);
        index = Math.min(element_count, index);
        Element element = root.getElement(index);
        diff_left.setCaretPosition(element.getStartOffset());

        root = diff_right.getDocument().getDefaultRootElement();
        element_count = root.getElementCount() - 1;
        index = (int)(element_count * position);
        index = Math.min(element_count, index);
        element = root.getElement(index);
        diff_right.setCaretPosition(element.getStartOffset());
    }

    /**
     * True only when both panes have a non-empty selection; the SourcePane caret keeps the
     * inactive pane's selection visible.
     */
    protected boolean bothSelected() {
        return diff_left.getSelectionStart() != diff_left.getSelectionEnd() &&
            diff_right.getSelectionStart() != diff_right.getSelectionEnd();
    }

    int getLeftSelectionStart() {
        return diff_left.getSelectionStart();
    }

    int getLeftSelectionEnd() {
        return diff_left.getSelectionEnd();
    }

    int getRightSelectionStart() {
        return diff_right.getSelectionStart();
    }

    int getRightSelectionEnd() {
        return diff_right.getSelectionEnd();
    }

    /**
     * Paints highlights as bands spanning the full width of each covered line, instead of covering
     * only the highlighted characters.
     */
    class DiffPainter implements Highlighter.HighlightPainter {
        private final Color _color;

        DiffPainter(Color color) {
            _color = color;
        }

        public void paint(Graphics g, int offset0, int offset1, Shape bounds, JTextComponent c) {
            Document document = c.getDocument();
            Element root = document.getDefaultRootElement();
            // Highlights from addLeftLineHighlight and addRightLineHighlight end at the next
            // line's start offset, so the line that contains offset1 is excluded by the loop
            // below.
            int first = root.getElementIndex(offset0);
            int last = root.getElementIndex(offset1);
            int width = c.getWidth();
            // Every line is assumed to have the height given by the Graphics font metrics.
            int height = g.getFontMetrics().getHeight();

            // bounds is cast to Rectangle, and its y is the top of the text.
            Rectangle bounds2 = (Rectangle)bounds;
            int y = bounds2.y;

            g.setColor(_color);
            int offset = y + height * first;
            // The last line's end offset is one past the document length, so offset1 then falls on
            // that same line, and last is increased to paint it too.
            if (document.getLength() < offset1) {
                last++;
            }

            // fill the full width of every line in the range
            for (int index = first; index < last; index++) {
                g.fillRect(0, offset, width, height);
                offset += height;
            }
        }

    }

}
