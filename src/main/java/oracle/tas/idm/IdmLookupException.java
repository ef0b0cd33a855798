/*
 * Signals a failed identity lookup; the constructor that takes a cause keeps the database or REST
 * error behind it.
 */
package oracle.tas.idm;

/**
 * An identity lookup failed.
 */
public class IdmLookupException extends Exception {
    private static final long serialVersionUID = 1L;

    public IdmLookupException(String message) {
        super(message);
    }

    public IdmLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
