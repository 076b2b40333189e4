/*
 * Gathers two line lists and their names, and sets the tool's left and right titles as each list
 * is added. getSource builds a StringArraySource whose load copies each item's toString into the
 * first or second side. OS.init runs in the constructor.
 */
package org.bellenix.diff;

import java.util.ArrayList;

import org.bellenix.diff.util.OS;

public class DiffStarter {
    DiffTool tool = null;
    private StringArraySource source = null;

    ArrayList firstFile = null;
    ArrayList secondFile = null;

    String firstName = null;
    String secondName = null;

    public DiffStarter(DiffTool tool) {
        OS.init();
        this.tool = tool;
    }

    public void addFirstFile(ArrayList list, String name) {
        firstFile = list;
        firstName = name;
        tool.setLeftTitle(name);
    }

    public void addSecondFile(ArrayList list, String name) {
        secondFile = list;
        secondName = name;
        tool.setRightTitle(name);
    }

    /**
     * Each call builds a new source; the lists are read when the source loads, not when it is
     * built.
     */
    public StringArraySource getSource() throws DiffException {
        internalGetSource();
        return source;
    }

    private void internalGetSource() throws DiffException {
        source = new StringArraySource(1, -1, 1, -1) {
            protected void load() throws DiffException {
                // If either list is missing, load appends nothing to either side.
                if (firstFile == null || secondFile == null) {
                    return;
                } else {
                    loadFirstDisk();
                    loadSecondDisk();
                }
            }

            public void loadFirstDisk() throws DiffException {
                for (int i = 0; i < firstFile.size(); i++) {
                    // Each item is turned into text with toString, so a null item throws
                    // NullPointerException.
                    appendFirst(firstFile.get(i).toString());
                }
            }

            public void loadSecondDisk() throws DiffException {
                for (int i = 0; i < secondFile.size(); i++) {
                    appendSecond(secondFile.get(i).toString());
                }
            }
        };
    }
}
