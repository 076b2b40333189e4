/*
 * Checks TextSearch through forward and backward SearchCommands on the text "Foo food afoo
 * foo\nfoo". matches() starts from a caret position and calls execute until it returns false,
 * collecting the start of each selection. In that text, Foo starts at 0, food at 4, the foo inside
 * afoo at 10 (after the a at 9), foo at 14 and the last foo at 18. The cases cover plain,
 * whole-word and case-insensitive searches, the last two together, and search called directly on a
 * String and a StringBuffer.
 */
package org.bellenix.diff.search;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Test;

public class TextSearchTest {
    private final JTextArea area = new JTextArea("Foo food afoo foo\nfoo");

    // the start of each match the command selects, run until it finds nothing
    private List matches(String pattern, boolean whole_words, boolean ignore_case, boolean forward, int caret) {
        TextSearch search = new TextSearch(pattern, whole_words, ignore_case);
        SearchCommand command = forward ? SearchCommandFactory.createCommand(search, SearchCommandFactory.FORWARD)
                                        : SearchCommandFactory.createCommand(search, SearchCommandFactory.BACKWARD);
        area.select(caret, caret);
        List found = new ArrayList();
        while (command.execute(area)) {
            // Each selection covers exactly the pattern, so its length equals the pattern's
            // length.
            assertEquals(pattern.length(), area.getSelectionEnd() - area.getSelectionStart());
            found.add(area.getSelectionStart());
        }
        return found;
    }

    @Test
    public void forwardAndBackwardFromTheSelection() {
        // This search is case-sensitive, so Foo at 0 is skipped. From caret 11 the match at 10 is
        // behind the caret and is not found. Searching backward from 17 gives 14, 10 and 4, and
        // the match at 18 is never reached.
        assertEquals(Arrays.asList(4, 10, 14, 18), matches("foo", false, false, true, 0));
        assertEquals(Arrays.asList(14, 18), matches("foo", false, false, true, 11));
        assertEquals(Arrays.asList(14, 10, 4), matches("foo", false, false, false, 17));
        assertEquals(Arrays.asList(), matches("bar", false, false, true, 0));
    }

    @Test
    public void wholeWordsAndIgnoreCase() {
        // Whole words rule out food and afoo, and case rules out Foo, so only 14 and 18 remain.
        assertEquals(Arrays.asList(14, 18), matches("foo", true, false, true, 0));
        assertEquals(Arrays.asList(0, 4, 10, 14, 18), matches("FOO", false, true, true, 0));
        // From caret 1, Foo at 0 is already passed.
        assertEquals(Arrays.asList(14, 18), matches("FOO", true, true, true, 1));
        // Backward from 17, food and afoo are skipped, so the search goes from 14 straight to 0.
        assertEquals(Arrays.asList(14, 0), matches("FOO", true, true, false, 17));
        // "oo" is never a whole word in this text.
        assertEquals(Arrays.asList(), matches("oo", true, true, true, 0));
        // from inside "afoo": the "foo" that ends it is not a word
        assertEquals(Arrays.asList(14, 18), matches("foo", true, false, true, 10));
        assertEquals(Arrays.asList(14, 18), matches("FOO", true, true, true, 10));
        for (boolean ignore_case : new boolean[] {false, true}) {
            TextSearch search = new TextSearch("foo", true, ignore_case);
            // The search starts at index 1, the f, but the a before it still counts as part of the
            // word, so "foo" is not found as a whole word, both with the String and with the
            // StringBuffer.
            assertEquals(SearchResult.NOT_FOUND, search.search("afoo x", 1, 5));
            assertEquals(SearchResult.NOT_FOUND, search.search(new StringBuffer("afoo x"), 1, 5));
        }
    }
}
