/*
 * Shows two DifferenceBars side by side and outlines the currently visible region in blue over
 * them. Mouse presses and drags become DiffComponentEvents for the registered
 * VisibleTextListeners. Both the outline and the event fractions measure in pixels from the top
 * inset of 2, against a bar height of the component height minus 4. Example: with height 104 the
 * bar height is 100, and a press at y 52 with visibleHeight 20 fires position 0.5 and extent 0.2.
 */
package org.bellenix.diff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.JComponent;

public class DoubleDifferenceBar extends JComponent {
    private DifferenceBar left;
    private DifferenceBar right;
    /**
     * Top and height of the outlined region, used directly as pixel values below the top inset.
     */
    private int visibleY;
    private int visibleHeight;
    private EventSupport support = new EventSupport();

    public DoubleDifferenceBar() {
        setLayout(new GridBagLayout());
        left = new DifferenceBar();
        right = new DifferenceBar();
        add(left, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(2, 2, 2, 2),
                                         0, 0));
        // The wider right inset of 4 leaves room for the outline's right edge, which is drawn at
        // width minus 3.
        add(right, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(2, 2, 2, 4),
                                          0, 0));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {
                int barHeight = getBarHeight();
                // Subtracting the top inset makes y 2 map to 0; clicks inside the inset itself are
                // clamped to 0 rather than going negative.
                support.fireEvent(new DiffComponentEvent(this,
                                                         ((double)Math.max(0, ev.getY() - 2)) / barHeight,
                                                         ((double)visibleHeight) / barHeight));
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent ev) {
                int barHeight = getBarHeight();
                support.fireEvent(new DiffComponentEvent(this,
                                                         ((double)Math.max(0, ev.getY() - 2)) / barHeight,
                                                         ((double)visibleHeight) / barHeight));
            }
        });
        enableInputMethods(true);
    }

    public void setLeftList(List diffs_) {
        left.setDifferenceList(diffs_);
    }

    public void setRightList(List diffs_) {
        right.setDifferenceList(diffs_);
    }

    public void setLeftSize(int size) {
        left.setDifferenceSize(size);
    }

    public void setRightSize(int size) {
        right.setDifferenceSize(size);
    }

    public void setVisibleLines(int y, int h) {
        visibleY = y;
        visibleHeight = h;
    }

    public int getBarHeight() {
        // Removes the top and bottom insets of 2 pixels each.
        return getSize().height - 4;
    }

    public void addListener(VisibleTextListener l) {
        support.addListener(l);
    }

    public void removeListener(VisibleTextListener l) {
        support.removeListener(l);
    }

    public void paintChildren(Graphics g) {
        super.paintChildren(g);
        Rectangle b = getBounds();
        g.setColor(Color.blue);
        // Drawing after the children keeps the outline on top. The height is clipped so the
        // rectangle ends above the bottom edge, and it is kept at least 1.
        g.drawRect(0, visibleY + 2, b.width - 3, Math.max(1, Math.min(visibleHeight - 1, b.height - visibleY - 3)));
    }
}
