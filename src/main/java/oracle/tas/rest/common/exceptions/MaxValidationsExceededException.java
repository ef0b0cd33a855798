package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Exception indicating that processing of a request has failed because the maximum allowed number of attempts for
 * validating an identity target has been exceeded.
 */
public class MaxValidationsExceededException extends RestErrorException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     */
    public MaxValidationsExceededException(String message) {
        // Reports 409 CONFLICT with the max-identity-validations-exceeded code.
        super(Response.Status.CONFLICT,
              "urn:oracle:cloud:errorcode:tas:max-identity-validations-exceeded",
              message);
    }

    /**
     * Constructor. The message is a {@link Throwable#toString()} conversion of the argument.
     * 
     * @param t The triggering exception.
     */
    public MaxValidationsExceededException(Throwable t) {
        // t must be non-null, because toString is called on it directly.
        super(t,
              Response.Status.CONFLICT,
              "urn:oracle:cloud:errorcode:tas:max-identity-validations-exceeded",
              t.toString());
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     * @param t The triggering exception.
     */
    public MaxValidationsExceededException(String message, Throwable t) {
        // The caller's message is used verbatim; t is passed to the base but its text is not
        // appended.
        super(t,
              Response.Status.CONFLICT,
              "urn:oracle:cloud:errorcode:tas:max-identity-validations-exceeded",
              message);
    }

}
