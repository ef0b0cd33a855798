package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Exception indicating that processing of a resource has failed because the maximum allowed number of active trials has
 * been exceeded.
 */
public class MaxTrialsExceededException extends RestErrorException {

    private static final long serialVersionUID = 1L;
    /**
     * Every constructor uses this code together with status 409 CONFLICT.
     */
    private static final String errorCode = "urn:oracle:cloud:errorcode:tas:max-active-trials-exceeded";

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     */
    public MaxTrialsExceededException(String message) {
        super(Response.Status.CONFLICT,
              errorCode,
              message);
    }

    /**
     * Constructor. The message is a {@link Throwable#toString()} conversion of the argument.
     * 
     * @param t The triggering exception.
     */
    public MaxTrialsExceededException(Throwable t) {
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
    public MaxTrialsExceededException(String message, Throwable t) {
        // The caller's message is used verbatim; t is passed to the base but its text is not
        // appended.
        super(t,
              Response.Status.CONFLICT,
              errorCode,
              message);
    }

}
