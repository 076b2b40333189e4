/*
 * Keeps one shared settings object, loaded once from ".sswi_diff" in the user's home directory on
 * the first getInstance call. It holds two histories of left and right file names and a map of
 * string properties. The histories are kept most recent first and capped at HISTORY_SIZE. In the
 * file, history lines carry the "@left: " or "@right: " prefix, and property lines take the form
 * key=value. save rewrites the whole file from memory, so changes made through addLeftFile,
 * addRightFile or setProperty persist only after save is called.
 */
package org.bellenix.diff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class DiffOptions {
    /**
     * Name history, most recent first; putName keeps it to at most HISTORY_SIZE entries and
     * without duplicates.
     */
    private ArrayList leftFiles = new ArrayList();
    private ArrayList rightFiles = new ArrayList();
    private static DiffOptions instance;
    /**
     * Property map from String keys to String values; save and getProperty cast both to String.
     */
    private HashMap properties = new HashMap();
    private static final int HISTORY_SIZE = 10;
    
    /**
     * Line prefixes that let load tell history entries from property lines.
     */
    private static String LEFT = "@left: ";
    private static String RIGHT = "@right: ";
    
    public static DiffOptions getInstance() {
        if (instance == null) {
            instance = new DiffOptions();
        }
        return instance;
    }
    
    private DiffOptions() {
        load();
    }
    
    public void save() {
        File file = getFile();
        // The old file is deleted before writing; IOExceptions are only printed, so callers get no
        // error.
        file.delete();
        
        PrintWriter writer = null;
        
        try {
            writer = new PrintWriter(new FileWriter(file));
            // Insertion order is kept: all left entries, then all right entries, each in list
            // order.
            LinkedHashSet all = new LinkedHashSet();
            Iterator i = leftFiles.iterator();
            while (i.hasNext()) {
                all.add(LEFT + i.next().toString());
            }
            i = rightFiles.iterator();
            while (i.hasNext()) {
                all.add(RIGHT + i.next().toString());
            }
            
            i = all.iterator();
            while (i.hasNext()) {
                writer.println(i.next());
            }
            
            Map.Entry entry;
            i = properties.entrySet().iterator();
            String key;
            String value;
            while (i.hasNext()) {
                entry = (Map.Entry) i.next();
                key = (String) entry.getKey();
                value = (String) entry.getValue();
                
                // On reload, a line is split at its first '=' and both sides are trimmed, so a key
                // containing '=' or padding spaces does not come back as written.
                writer.println(key + "=" + value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) writer.close();
        }
    }
    
    private File getFile() {
        // Falls back to "." (the working directory) when user.home is not set.
        String user = System.getProperty("user.home", ".");
        File dir = new File(user);
        File file = new File(dir, ".sswi_diff");
        return file;
    }
    
    private void load() {
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new FileReader(getFile()));
            
            while ((line= reader.readLine()) != null) {
                if (line.startsWith(LEFT)) {
                    addLeftFile(line.substring(LEFT.length()));
                } else if (line.startsWith(RIGHT)) {
                    addRightFile(line.substring(RIGHT.length()));
                } else {
                    // Lines with neither prefix nor '=' are skipped.
                    int idx = line.indexOf('=');
                    if (idx != -1) {
                        String key = line.substring(0, idx).trim();
                        String value = line.substring(idx + 1).trim();
                        properties.put(key, value);
                    }
                }
            }
            
            // each entry went to the front: back to the order of the file, most recent first
            Collections.reverse(leftFiles);
            Collections.reverse(rightFiles);
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }
    
    /**
     * Moves a name to index 0. A name already present (matched with equals) is taken out first, so
     * the size stays the same: [a,b,c] with "b" gives [b,a,c]. For a new name, a full list first
     * loses its last entry, so ten entries plus "k" is still ten.
     */
    private void putName(String name, ArrayList data) {
        int idx = data.indexOf(name);
        if (idx == -1) {
            if (data.size() == HISTORY_SIZE) {
                data.remove(HISTORY_SIZE - 1);
            }
        } else {
            data.remove(idx);
        }
        data.add(0, name);
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List getLeftFiles() {
        return leftFiles;
    }
    
    public List getRightFiles() {
        return rightFiles;
    }
    
    public void addLeftFile(String s) {
        putName(s, leftFiles);
    }
    
    public void addRightFile(String s) {
        putName(s, rightFiles);
    }
    
    /**
     * Only "hdiff" has a default: a missing or empty value reads as "true". Any other absent key
     * gives null.
     */
    public String getProperty(String s) {
        String value = (String) properties.get(s);
        
        if (s.equals("hdiff")) {
            if (value == null || value.equals("")) {
                value = "true";
            }
        }
        
        return value;
    }
    
    /**
     * Changes memory only; the file changes only on the next save.
     */
    public void setProperty(String s, String v) {
        properties.put(s, v);
    }
}
