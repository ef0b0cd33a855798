package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Exception indicating that the processing of a resource failed due an internal error related to data access.
 */
public class DataAccessException extends RestErrorException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     */
    public DataAccessException(String message) {
        // Always reports 500 with the data-access-error code.
        super(Response.Status.INTERNAL_SERVER_ERROR,
              "urn:oracle:cloud:errorcode:tas:data-access-error",
              message);
    }

    /**
     * Constructor. The message is the argument's string form.
     * 
     * @param t The triggering exception.
     */
    public DataAccessException(Throwable t) {
        // The message is the cause's string form, never its stack trace. A null t gives an empty
        // message.
        super(t,
              Response.Status.INTERNAL_SERVER_ERROR,
              "urn:oracle:cloud:errorcode:tas:data-access-error",
              throwableToString(t));
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     * @param t The triggering exception.
     */
    public DataAccessException(String message, Throwable t) {
        super(t,
              Response.Status.INTERNAL_SERVER_ERROR,
              "urn:oracle:cloud:errorcode:tas:data-access-error",
              message + "\n" + throwableToString(t));
    }

    private static String throwableToString(Throwable t) {
        if (t == null) {
            return "";
        }
        return t.toString();
    }

}
