/*
 * Runs DiffRunner end to end on small texts and checks the blocks it lists for each side, the text
 * pieces it hands to insert listeners, the trim, ignoreWhite and ignoreCase options, and the
 * character-level horizontal diff. source() writes both texts to files in a temporary home folder
 * and returns a StringArraySource whose load reads them back. run() wraps that source in a runner
 * with an observer that does nothing and calls run() on the test thread, so the results can be
 * read as soon as it returns. Other test classes call home() so their options are stored under the
 * same temporary folder.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DiffRunnerTest {
    /**
     * The temporary folder; set once by home() and used by file() for every test file.
     */
    private static File dir;

    @BeforeClass
    public static void home() throws IOException {
        dir = Files.createTempDirectory("home").toFile();
        // Anything that finds the home folder through user.home now resolves to the temporary
        // folder.
        System.setProperty("user.home", dir.getPath());
    }

    static File file(String name, String text) throws IOException {
        // Tests reuse names such as "left" and "right", so each call overwrites the file from the
        // last one.
        File file = new File(dir, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    // the two texts as files, read back line by line as DiffTool.main reads them
    static StringArraySource source(String left, String right) throws IOException {
        final File first = file("left", left);
        final File second = file("right", right);
        // An anonymous subclass whose load fills both sides from the two files instead of from
        // strings given up front.
        return new StringArraySource(1, -1, 1, -1) {
            protected void load() throws DiffException {
                try (BufferedReader a = new BufferedReader(new FileReader(first));
                     BufferedReader b = new BufferedReader(new FileReader(second))) {
                    String line;
                    while ((line = a.readLine()) != null)
                        appendFirst(line + "\n");
                    while ((line = b.readLine()) != null)
                        appendSecond(line + "\n");
                } catch (IOException e) {
                    // load can only throw DiffException, so the read error travels as its cause.
                    throw new DiffException(e);
                }
            }
        };
    }

    static DiffRunner run(String left, String right, boolean hdiff) throws IOException {
        DiffRunner runner = new DiffRunner(source(left, right));
        runner.setHorizontalDiff(hdiff);
        // Neither callback has any work to do; the test reads the runner's lists directly after
        // run() returns.
        runner.setObserver(new RunnerObserver() {
            public void done() {}
            public void cancel() {}
        });
        runner.run();
        return runner;
    }

    static List blocks(List list) {
        List names = new ArrayList();
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            DiffBlock block = (DiffBlock) i.next();
            // Each block becomes "Name offset length", for example "Changed 1 1".
            names.add(DiffBlock.getName(block.getType()) + " " + block.getOffset() + " " + block.getLength());
        }
        return names;
    }

    @Test
    public void changedInsertedAndDeletedLines() throws IOException {
        // Offsets count padding lines. The left reads a b c [pad] d e, so its extra e is at 5. The
        // right reads a B2 c new d [pad], so its inserted line is at 3 and its padding is at 5.
        DiffRunner runner = run("a\nb\nc\nd\ne\n", "a\nB2\nc\nnew\nd\n", false);
        assertTrue(runner.isDiffFound());
        assertEquals(Arrays.asList("Changed 1 1", "Padding 3 1", "LeftOnly 5 1"), blocks(runner.getLeftDiffList()));
        assertEquals(Arrays.asList("Changed 1 1", "RightOnly 3 1", "Padding 5 1"), blocks(runner.getRightDiffList()));
        // The selection holds one Padding block at each offset where the sides differ: 1, 3 and 5.
        assertEquals(Arrays.asList("Padding 1 1", "Padding 3 1", "Padding 5 1"), blocks(runner.getSelection()));
    }

    // each piece of text that is not empty, after the name of its block ("-" for none)
    static TextInsertListener into(final List pieces) {
        return (text, block) -> {
            // Empty pieces are dropped, so the lists hold only text that was actually inserted.
            if (text.length() > 0)
                pieces.add((block == null ? "-" : DiffBlock.getName(block.getType())) + " " + text);
        };
    }

    @Test
    public void insertListenersGetEachPieceWithItsBlock() throws IOException {
        DiffRunner runner = new DiffRunner(source("a\nb\n", "a\nc\nd\n"));
        final List left = new ArrayList();
        final List right = new ArrayList();
        runner.addLeftTextInsertListener(into(left));
        runner.addRightTextInsertListener(into(right));
        runner.setObserver(new RunnerObserver() {
            public void done() {}
            public void cancel() {}
        });
        runner.run();
        // The unchanged a comes with no block ("-"). b comes as Changed, then one padding line
        // follows, because the right side's change is two lines long.
        assertEquals(Arrays.asList("- a\n", "Changed b\n", "Padding \n"), left);
        // Both changed lines on the right arrive as one piece.
        assertEquals(Arrays.asList("- a\n", "Changed c\nd\n"), right);
    }

    @Test
    public void paddingGoesToTheShorterSideOfAChange() throws IOException {
        DiffRunner runner = run("a\nb\nc\nz\n", "x\nz\n", false);
        assertEquals(Arrays.asList("Changed 0 3"), blocks(runner.getLeftDiffList()));
        assertEquals(Arrays.asList("Changed 0 1", "Padding 1 2"), blocks(runner.getRightDiffList()));
        runner = run("x\nz\n", "a\nb\nc\nz\n", false);
        // With the sides swapped, the padding moves to the left.
        assertEquals(Arrays.asList("Changed 0 1", "Padding 1 2"), blocks(runner.getLeftDiffList()));
        assertEquals(Arrays.asList("Changed 0 3"), blocks(runner.getRightDiffList()));
    }

    @Test
    public void eachToggleMakesItsDifferenceEqual() throws IOException {
        // Each row holds an option name and two lines that differ only in what that option
        // ignores.
        String[][] cases = {{"trim", " a \n", "a\n"}, {"ignoreWhite", "a  b\n", "ab\n"}, {"ignoreCase", "Ab\n", "aB\n"}};
        for (int i = 0; i < cases.length; i++) {
            // First check that the lines differ with the option off, so that the option alone is
            // what makes them equal.
            assertTrue(run(cases[i][1], cases[i][2], false).isDiffFound());
            DiffOptions.getInstance().setProperty(cases[i][0], "true");
            try {
                assertFalse(cases[i][0], run(cases[i][1], cases[i][2], false).isDiffFound());
            } finally {
                // Turned off in finally so that a failed assertion does not leave the option on
                // for later runs.
                DiffOptions.getInstance().setProperty(cases[i][0], "false");
            }
        }
    }

    @Test
    public void horizontalDiffMarksTheChangedCharacters() throws IOException {
        DiffRunner runner = run("abcd\n", "abXd\n", true);
        // The horizontal lists map each line-level block to its character-level HDiffBlock.
        HDiffBlock left = (HDiffBlock) runner.getLeftHDiffList().get(runner.getLeftDiffList().get(0));
        HDiffBlock right = (HDiffBlock) runner.getRightHDiffList().get(runner.getRightDiffList().get(0));
        HDiffBlock.Pair l = (HDiffBlock.Pair) left.getDiffs().get(0);
        HDiffBlock.Pair r = (HDiffBlock.Pair) right.getDiffs().get(0);
        assertEquals(Arrays.asList(1, 2, 1, 0), Arrays.asList(left.getDiffs().size(), l.offset, l.length, l.line));
        assertEquals(Arrays.asList(1, 2, 1, 0), Arrays.asList(right.getDiffs().size(), r.offset, r.length, r.line));
    }

    @Test
    public void ignoreWhiteSpaceAndCaseTogether() throws Exception {
        DiffOptions.getInstance().setProperty("ignoreWhite", "true");
        DiffOptions.getInstance().setProperty("ignoreCase", "true");
        try {
            StringArraySource source = source("Foo  Bar\nfoo\n", "foobar \nfob\n");
            // With no runner involved, the lines must be loaded by hand before equals can compare
            // them.
            source.loadStrings();
            assertTrue(source.equals(0, 0));
            assertFalse(source.equals(1, 1));
            assertFalse(source.equals(0, 1));
        } finally {
            DiffOptions.getInstance().setProperty("ignoreWhite", "false");
            DiffOptions.getInstance().setProperty("ignoreCase", "false");
        }
    }
}
