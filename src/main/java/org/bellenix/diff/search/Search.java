package org.bellenix.diff.search;

/**
 * Provides search capability for a String, StringBuffer or char[] buffer.
 * No assumptions must be made about whether this is LL(1), LL(N) or other,
 * but it must <b>not</b> retain any buffers or run-time information about the
 * buffer being searched inbetween accesses &#151; all information must be passed
 * as parameters to the <code>search()</code> method.
 */
public interface Search {
    /**
     * @return the search pattern as supplied by the implementation
     */
    public String getPattern();
    /**
     * @param buffer A <code>String</code> to search for the pattern contained
     * and parsed inside the <code>Search</code> object. Searching begins at a
     * character offset specified by the <code>offset</code> parameter.
     * @param offset An offset within <code>buffer</code> to begin searching.
     * @param length The number of characters to search through.
     * @return A <code>SearchResult</code>, or <code>SearchResult.NOT_FOUND</code>
     * if there is no match.
     */
    public SearchResult search(String buffer, int offset, int length);
    /**
     * @param buffer A <code>StringBuffer</code> to search for the pattern contained
     * and parsed inside the <code>Search</code> object. Searching begins at a
     * character offset specified by the <code>offset</code> parameter.
     * @param offset An offset within <code>buffer</code> to begin searching.
     * @param length The number of characters to search through.
     * @return A <code>SearchResult</code>, or <code>SearchResult.NOT_FOUND</code>
     * if there is no match.
     */
    public SearchResult search(StringBuffer buffer, int offset, int length);
    /**
     * @param buffer A <code>char[]</code> to search for the pattern contained
     * and parsed inside the <code>Search</code> object. Searching begins at a
     * character offset specified by the <code>offset</code> parameter.
     * @param offset An offset within <code>buffer</code> to begin searching.
     * @param length The number of characters to search through.
     * @return A <code>SearchResult</code>, or <code>SearchResult.NOT_FOUND</code>
     * if there is no match.
     */
    public SearchResult search(char[] buffer, int offset, int length);

}
