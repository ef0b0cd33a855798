package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Indicates that the processing of a resource failed because the accept media types do not align with the provided
 * resource representation.
 */
public class NotAcceptableException extends RestErrorException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param message A detailed message about the error.
     */
    public NotAcceptableException(String message) {
        // Reports 406 NOT_ACCEPTABLE with the not-acceptable code.
        super(Response.Status.NOT_ACCEPTABLE,
              "urn:oracle:cloud:errorcode:tas:not-acceptable",
              message);
    }

    /**
     * Constructor. The message is a {@link Throwable#toString()} conversion of the argument.
     * 
     * @param t The triggering exception.
     */
    public NotAcceptableException(Throwable t) {
        // String concatenation turns a null t into the text "null" instead of throwing, unlike the
        // sibling classes that call toString.
        super(t,
              Response.Status.NOT_ACCEPTABLE,
              "urn:oracle:cloud:errorcode:tas:not-acceptable",
              "" + t);
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     * @param t The triggering exception.
     */
    public NotAcceptableException(String message, Throwable t) {
        // The caller's message is followed by a newline and t's toString, not its stack trace.
        super(t,
              Response.Status.NOT_ACCEPTABLE,
              "urn:oracle:cloud:errorcode:tas:not-acceptable",
              message + "\n" + t);
    }

}
