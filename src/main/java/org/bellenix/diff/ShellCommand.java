/*
 * Runs an external program, given as a list of arguments, in a working directory. Its standard
 * output and standard error are copied line by line into one PrintWriter. The arguments are kept
 * in one or more argument lists, each a separate invocation starting with the same header, and run
 * executes them in order, returning true only if every process exits with status 0. An interrupt
 * of the calling thread, or an I/O error while reading, stops the run and returns false.
 */
package org.bellenix.diff;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

class ShellCommand {
    /**
     * One argument list per invocation; current_array is the index of the last one, and both run
     * and toString go up to it.
     */
    private ArrayList command_arrays;
    private ArrayList command_header;
    private String working_directory = "."; 
    /**
     * Estimated length of the current list: each argument counts its length plus one separator, so
     * diff -u counts 5 + 3 = 8.
     */
    private int current_line_size;
    private final int header_size;
    private int current_array;
    private int command_line_limit = 4096;


    ShellCommand(String command) throws DiffException {
        this(toArray(command));
    }

    ShellCommand(ArrayList command) throws DiffException {
        command_arrays = new ArrayList();
        command_arrays.add(new ArrayList());
        current_array = command_arrays.size() - 1;
        current_line_size = 0;

        for(int i = 0; i < command.size(); i++) {
            append((String)command.get(i));
        }
        // Everything added by the constructor becomes the header that new_array copies into each
        // further list.
        command_header = (ArrayList)((ArrayList)command_arrays.get(0)).clone();
        header_size = current_line_size;
    }

    ShellCommand(ArrayList command, String wdir) throws DiffException {
        this(command);
        working_directory = wdir;
    }

    /**
     * Splits on single spaces with no quoting: runs of spaces yield no empty arguments, and a
     * quoted phrase containing a space becomes two arguments.
     */
    private static ArrayList toArray(String st) {
        ArrayList command = new ArrayList();
        StringTokenizer str_t = new StringTokenizer(st, " ");
        while (str_t.hasMoreTokens()) 
            command.add(str_t.nextToken());
        return command;
    }
	
    private void new_array() { 
        command_arrays.add(command_header.clone());
        current_line_size = header_size;
        current_array = command_arrays.size() - 1;
    }

    // Starts a new command line with the same header once the length limit would be exceeded
    // (not while the constructor builds the header itself)
    private void append(String st) {
        int length = current_line_size +  st.length() + 1;
        if (length > command_line_limit && command_header != null) {
            new_array();
            length = current_line_size +  st.length() + 1;
        }
        ((ArrayList)command_arrays.get(current_array)).add(st);
        current_line_size = length;
    }

    private Process run(ArrayList command) throws DiffException {
        Process process = null;
        try {
            // Passes a null environment, so the child inherits this process's environment.
            process = Runtime.getRuntime().exec((String[])command.toArray(new String[command.size()]),
                                                null,new File(working_directory));
        } catch (IOException ex) {
            throw new DiffException(ex);
        }
        return process;
    }

    boolean run(PrintWriter diff_output) throws DiffException {
        boolean retval = true;

        try{
            for (int j = 0; j <= current_array; j++) {
                // Thread.interrupted clears the flag as it tests it; the run ends before starting
                // the next invocation.
                if ( Thread.interrupted())  {
                    return false;
                }

                Process process = run((ArrayList)command_arrays.get(j));
                String s_input;
                BufferedReader input =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));
                String s_err;
                BufferedReader err =
                    new BufferedReader(new InputStreamReader(process.getErrorStream()));
                boolean input_read = true;
				
                boolean error_read = true;

                while(input_read || error_read) {
                    if (Thread.interrupted()) {
                        process.destroy();
                        return false;
                    }
                    boolean empty_diff = true;
                    // Reads stdout while it has data ready, or freely once stderr has ended,
                    // because blocking on the only open stream cannot starve the other. The stderr
                    // loop below mirrors this.
                    while (input_read && (input.ready() || !error_read)) {
                        empty_diff = false;
                        if ((s_input = input.readLine()) != null) diff_output.println(s_input);
                        else input_read = false;
                    }
                    while (error_read && (err.ready() || !input_read)) {
                        empty_diff = false;
                        if ((s_err = err.readLine()) != null) diff_output.println(s_err);
                        else error_read = false;
                    }
                    // If either stream yielded anything, polling starts again at once; otherwise
                    // the code checks whether the process has finished.
                    if (!empty_diff) continue;
                    try {
                        process.exitValue();
                        // A process that has exited with nothing left ready on either stream ends
                        // the reading. A process that is still running throws, and the loop waits
                        // 500 ms before polling again.
                        if (!(input.ready() || err.ready())) break;
                    } catch(IllegalThreadStateException ex) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ie) {
                            process.destroy();
                            return false;
                        }
                    }
                }


                int result = process.waitFor();
                // Any non-zero exit code makes the whole run false, but later invocations still
                // run.
                retval &=  result == 0;
            }
        } catch (InterruptedException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        }
        return retval;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // One line per invocation, each argument followed by a space.
        for (int i = 0; i <= current_array; i++) {
            ArrayList command = (ArrayList)command_arrays.get(i);
            for (int j = 0; j < command.size(); j++) {
                sb.append(command.get(j));
                sb.append(" ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

	
}
