/*
 * Checks Diff.find on strings read as one character per line, recording each DiffObserver callback
 * as text in the order it arrives. Each case checks the value find returns (whether any difference
 * was found) together with the events it reports: changes, insertions into the second, deletions
 * from the first, and done at the end.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DiffTest {
    // what Diff.find reports for two strings, one character a line
    static List find(final String first, final String second, boolean found) {
        final List events = new ArrayList();
        assertEquals(found, Diff.find(new DiffSource() {
            public int firstSize() { return first.length(); }
            public int secondSize() { return second.length(); }
            // Line f of the first is equal to line s of the second when the characters at those
            // indexes match.
            public boolean equals(int f, int s) { return first.charAt(f) == second.charAt(s); }
        }, new DiffObserver() {
            public void change(int a, int b, int c, int d) { events.add("change " + a + " " + b + " " + c + " " + d); }
            // changeSecond is recorded as an insert and changeFirst as a delete.
            public void changeSecond(int a, int b, int c) { events.add("insert " + a + " " + b + " " + c); }
            public void changeFirst(int a, int b, int c) { events.add("delete " + a + " " + b + " " + c); }
            public void done() { events.add("done"); }
        }));
        return events;
    }

    @Test
    public void findReportsEachKindOfDifference() {
        assertEquals(Arrays.asList("done"), find("abc", "abc", false));
        assertEquals(Arrays.asList("insert 0 0 3", "done"), find("", "abc", true));
        assertEquals(Arrays.asList("delete 0 0 3", "done"), find("abc", "", true));
        // xy is inserted after ab: position 2 in both strings, two characters.
        assertEquals(Arrays.asList("insert 2 2 2", "done"), find("abcd", "abxycd", true));
        assertEquals(Arrays.asList("delete 1 1 2", "done"), find("axyb", "ab", true));
        // b at index 1 of the first turns into xy at index 1 of the second: one character against
        // two.
        assertEquals(Arrays.asList("change 1 1 1 2", "done"), find("abc", "axyc", true));
    }
}
