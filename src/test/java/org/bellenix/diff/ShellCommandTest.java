/*
 * Runs real commands through ShellCommand.run, which writes the command's output line by line to a
 * PrintWriter and returns whether the command succeeded. The cases cover two-line output, a
 * command line of about five thousand characters, a command that exits with errors, and a program
 * that cannot be started, which must throw a DiffException with an IOException as its cause.
 * printf, echo and ls must be on the path.
 */
package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ShellCommandTest {
    @Test
    public void outputGoesLineByLineToTheWriter() throws DiffException {
        StringWriter output = new StringWriter();
        // printf expands the \n it is given, so the output is two lines, and each comes back
        // ending with the platform separator.
        assertTrue(new ShellCommand("printf one\\ntwo\\n").run(new PrintWriter(output, true)));
        assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), output.toString());
    }

    @Test
    public void aCommandLongerThanTheLineLimitRunsWhole() throws DiffException {
        StringBuffer words = new StringBuffer("word");
        // "word" plus 999 times " word" gives 4 + 999 × 5 = 4999 characters.
        for (int i = 1; i < 1000; i++)
            words.append(" word");
        StringWriter output = new StringWriter();
        assertTrue(new ShellCommand("echo " + words).run(new PrintWriter(output, true)));
        assertEquals(words + System.lineSeparator(), output.toString());
    }

    @Test
    public void aFailingCommandGivesFalseAndItsErrors() throws DiffException {
        StringWriter output = new StringWriter();
        // ls exits with an error for a folder that does not exist; its message, which names the
        // folder, reaches the same writer.
        assertFalse(new ShellCommand("ls /no/such/dir").run(new PrintWriter(output, true)));
        assertTrue(output.toString().contains("/no/such/dir"));
    }

    @Test
    public void aMissingProgramThrowsWithItsCause() {
        try {
            new ShellCommand("no-such-program-here").run(new PrintWriter(new StringWriter()));
            fail();
        } catch (DiffException e) {
            assertTrue(e.getCause() instanceof IOException);
            // The exception message names the program that could not be started.
            assertTrue(e.getMessage().contains("no-such-program-here"));
        }
    }
}
