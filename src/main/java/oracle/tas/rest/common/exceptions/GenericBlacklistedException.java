package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Exception indicating that the requested id is not allowed.
 */
public class GenericBlacklistedException extends RestErrorException {

    private static final long serialVersionUID = 1L;
    /**
     * Every constructor uses this code together with status 409 CONFLICT.
     */
    private static final String errorCode = "urn:oracle:cloud:errorcode:tas:generic-id-not-allowed";

    /**
     * Constructor.
     *
     * @param message A detailed message about the error.
     */
    public GenericBlacklistedException(String message) {
        super(Response.Status.CONFLICT,
              errorCode,
              message);
    }

    /**
     * Constructor. The message is a {@link Throwable#toString()} conversion of the argument.
     * 
     * @param t The triggering exception.
     */
    public GenericBlacklistedException(Throwable t) {
        // t must be non-null, because toString is called on it directly.
        super(t,
              Response.Status.CONFLICT,
              errorCode,
              t.toString());
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     * @param t The triggering exception.
     */
    public GenericBlacklistedException(String message, Throwable t) {
        // The caller's message is used as is, and t's text is not appended to it.
        super(t,
              Response.Status.CONFLICT,
              errorCode,
              message);
    }

}
