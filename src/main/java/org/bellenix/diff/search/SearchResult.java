package org.bellenix.diff.search;

/**
 * The object returned by the <code>search()</code> method of a <code>Search</code>
 * implementation. Hides the internal workings of the respective implementation.
 * This class does <b>not</b> back a live buffer (one may change as this is in
 * use) &#151; all queries are made against existing data, which is passed in with
 * the creation.
 */
public interface SearchResult {
    /**
     * Represents an irresolvable match result. Never has a match, nor can it have
     * more than zero groups. The rest of the values are undefined (or defined as
     * blank strings &#151; <b>don't</b> count on <code>getOffset()</code> <=
     * <code>getLength()</code>
     */
    public static final SearchResult NOT_FOUND = new SearchResult() {
	public int getOffset() { return -1; }
	public int getLength() { return -1; }
	public int getOffset(int group) { return -1; }
	public int getLength(int group) { return -1; }
	public String getText() { return ""; }
	public String getText(int group) { return ""; }
	public int getGroups() { return 0; }
	public int advance() { return 1; }
    };

    /**
     * @return the character offset of the beginning of the match
     */
    public int getOffset();
    /**
     * @return the character length of the match
     */
    public int getLength();
    /**
     * @param group the group number to query
     * @return the offset of the given group, or undefined if the group is not matched
     */
    public int getOffset(int group);
    /**
     * @param group the group number to query
     * @return the length of the given group, or undefined if the group is not matched
     */
    public int getLength(int group);
    /**
     * @return the text that matched the search in this result
     */
    public String getText();
    /**
     * @param group the group number to query
     * @return the text that matched the search for the given group, or undefined
     * if the group is not matched
     */
    public String getText(int group);
    /**
     * @return how many groups are defined by this result
     */
    public int getGroups();
    /**
     * Causes the result to advance to the next result. By this we mean that a regex
     * will resume checking from the next character after the previous search.
     * Although a SearchResult doesn't back a live state, the user may modify the
     * information the search was based upon before invoking the search again. There
     * is no specified return value from this method.
     * @return The change in group count from the previous match. For an initial
     * lookahead, it must be at least one group (the primary group) so that it may
     * easily be multiplied to find the size of the set. However, subsequent return
     * values may be warranted to be zero, and may be negative &#151; it is safe to
     * assume overflow will not occur.
     */
    public int advance();
}
