package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Exception indicating that a given argument is illegal.
 */
public class InvalidArgumentException extends RestErrorException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     */
    public InvalidArgumentException(String message) {
        // Reports 400 with the fixed illegal-argument code.
        super(Response.Status.BAD_REQUEST,
              "urn:oracle:cloud:errorcode:tas:illegal-argument",
              message);
    }

    /**
     * Constructor. The message is a {@link Throwable#toString()} conversion of the argument.
     * 
     * @param t The triggering exception.
     */
    public InvalidArgumentException(Throwable t) {
        // t must be non-null, because toString is called on it directly.
        super(t,
              Response.Status.BAD_REQUEST,
              "urn:oracle:cloud:errorcode:tas:illegal-argument",
              t.toString());
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     * @param t The triggering exception.
     */
    public InvalidArgumentException(String message, Throwable t) {
        super(t,
              Response.Status.BAD_REQUEST,
              "urn:oracle:cloud:errorcode:tas:illegal-argument",
              message);
    }
    
    /**
     * This is the only constructor that lets the caller choose the error code; the status stays
     * 400. Note that the parameter order is message then code, the reverse of the super call.
     */
    public InvalidArgumentException(String message, String errorCode) {
        super(Response.Status.BAD_REQUEST, errorCode, message);
    }

}
