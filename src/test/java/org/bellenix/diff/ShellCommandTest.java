package org.bellenix.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ShellCommandTest {
    @Test
    public void outputGoesLineByLineToTheWriter() throws DiffException {
        StringWriter output = new StringWriter();
        assertTrue(new ShellCommand("printf one\\ntwo\\n").run(new PrintWriter(output, true)));
        assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), output.toString());
    }

    @Test
    public void aFailingCommandGivesFalseAndItsErrors() throws DiffException {
        StringWriter output = new StringWriter();
        assertFalse(new ShellCommand("ls /no/such/dir").run(new PrintWriter(output, true)));
        assertTrue(output.toString().contains("/no/such/dir"));
    }

    @Test(expected = DiffException.class)
    public void aMissingProgramThrows() throws DiffException {
        new ShellCommand("no-such-program-here").run(new PrintWriter(new StringWriter()));
    }
}
