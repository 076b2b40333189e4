/*
 * Collects diff spans, tagging each with the line counter current when it was added; callers
 * advance the counter with newLine.
 */
package org.bellenix.diff;

import java.util.ArrayList;
import java.util.List;

class HDiffBlock {
    private List _list;
    private int current_line;

    public HDiffBlock() {
        current_line = -1;
        _list = new ArrayList();
    }
	
    public final class Pair {
        public final int offset;
        public final int length;
        public final int line;

        public Pair(int offset_, int length_, int line_) {
            offset = offset_;
            length = length_;
            line = line_;
        }
    }
	
    public void addDiff(int offset, int length) {
        _list.add(new Pair(offset, length, current_line));
    }
	
    public List getDiffs() {
        return _list;
    }
	
    public void newLine() {
        ++current_line;
    }
}
