/*
 * Tests the DiffOptions singleton: its file history keeps the newest entry first and holds at most
 * ten, and what save writes comes back when a new instance loads. home() redirects user.home to a
 * temporary folder before any test runs. The reflection step clears the static instance so that
 * getInstance has to build and load a fresh object.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class DiffOptionsTest {
    @BeforeClass
    public static void home() throws IOException {
        DiffRunnerTest.home();
    }

    @Test
    public void historyKeepsTheNewestFirstAndAtMostTen() {
        DiffOptions options = DiffOptions.getInstance();
        for (int i = 0; i < 12; i++)
            options.addRightFile("f" + i);
        // After f0 to f11 the capped list runs f11 down to f2; adding f5 again puts it back at the
        // front, so f11 and f10 follow it and f1 stays out.
        options.addRightFile("f5");
        assertEquals(10, options.getRightFiles().size());
        assertEquals(Arrays.asList("f5", "f11", "f10"), options.getRightFiles().subList(0, 3));
        assertFalse(options.getRightFiles().contains("f1"));
    }

    @Test
    public void saveWritesWhatLoadReadsBack() throws Exception {
        DiffOptions options = DiffOptions.getInstance();
        options.addLeftFile("/left one");
        options.addRightFile("/right one");
        options.setProperty("trim", "true");
        options.save();
        // Clearing the private static field makes the next getInstance build a new object, which
        // can only know these values by reading what save wrote.
        Field instance = DiffOptions.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DiffOptions loaded = DiffOptions.getInstance();
        assertEquals("true", loaded.getProperty("trim"));
        // Compared as sets, so only the entries are checked, not their order.
        assertEquals(new HashSet(options.getLeftFiles()), new HashSet(loaded.getLeftFiles()));
        assertEquals(new HashSet(options.getRightFiles()), new HashSet(loaded.getRightFiles()));
        // Sets trim back on the shared instance so that later diff runs in the same JVM do not see
        // it on.
        loaded.setProperty("trim", "false");
    }
}
