/*
 * Checked exception for diff failures; it carries a message, a cause, or both, and the cause is
 * also kept in a private field.
 */
package org.bellenix.diff;

public class DiffException extends Exception {

    private final Throwable _throwable;

    public DiffException(String message) {
        super(message);
        _throwable = null;
    }
    public DiffException(Throwable cause) {
        super(cause);
        _throwable = cause;
    }
    public DiffException(String message, Throwable cause) {
        super(message, cause);
        _throwable = cause;
    }
}
