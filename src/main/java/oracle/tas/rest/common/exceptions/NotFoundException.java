package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Exception indicating that processing of a resource has failed because the resource does not exist.
 */
public class NotFoundException extends RestErrorException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     */
    public NotFoundException(String message) {
        // Reports 404 with the not-found code.
        super(Response.Status.NOT_FOUND,
              "urn:oracle:cloud:errorcode:tas:not-found",
              message);
    }

    /**
     * Constructor. The message is a {@link Throwable#toString()} conversion of the argument.
     * 
     * @param t The triggering exception.
     */
    public NotFoundException(Throwable t) {
        // t must be non-null, because toString is called on it directly.
        super(t,
              Response.Status.NOT_FOUND,
              "urn:oracle:cloud:errorcode:tas:not-found",
              t.toString());
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     * @param t The triggering exception.
     */
    public NotFoundException(String message, Throwable t) {
        // The caller's message is used verbatim; t is passed to the base but its text is not
        // appended.
        super(t,
              Response.Status.NOT_FOUND,
              "urn:oracle:cloud:errorcode:tas:not-found",
              message);
    }

}
