package org.bellenix.diff.search;

/**
 * This is thrown when something unexpected happens while or before searching.
 * The nature of the search exception is not specified, but it may mean resources
 * could not be acquired, or an illegal search pattern was supplied.
 *
 */
public class SearchException extends Exception {
    public SearchException(String s) { super(s); }
}
