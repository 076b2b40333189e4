/*
 * Paints a thin vertical strip in which each DiffBlock from its list becomes a coloured band,
 * scaled from line units to the component's pixel height through diff_size. Example: with
 * diff_size 200 and height 100, a block at offset 50 of length 1 starts at y 25 with height max(1,
 * 0) = 1, so short blocks stay visible.
 */
package org.bellenix.diff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class DifferenceBar extends JComponent {
    private List diffs;
    private int diff_size;

    public DifferenceBar() {
        this(0, new ArrayList());
    }

    /**
     * Keeps the given list as it is, whereas setDifferenceList and getDifferenceList work on
     * copies.
     */
    public DifferenceBar(int diff_size_, List diffs_) {
        diffs = diffs_;
        diff_size = diff_size_;
    }

    public void setDifferenceList(List diffs_) {
        diffs = new ArrayList(diffs_);
    }

    public List getDifferenceList() {
        return new ArrayList(diffs);
    }

    public void setDifferenceSize(int diff_size_) {
        diff_size = diff_size_;
    }

    public int getDifferenceSize() {
        return diff_size;
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Asks for at least 6 pixels of width and one pixel of height per unit of diff_size.
        d.width = Math.max(6, d.width);
        d.height = Math.max(diff_size, d.height);
        return d;
    }

    public void paintComponent(Graphics g) {
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(Color.red);
        Iterator li = diffs.iterator();
        DiffBlock db;
        while (li.hasNext()) {
            db = (DiffBlock) li.next();
            g.setColor(db.getColor());
            g.fillRect(0, db.getOffset() * d.height / diff_size, d.width, Math.max(1, db.getLength() * d.height / diff_size));
        }
    }
}
