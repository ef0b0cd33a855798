package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Exception indicating that the processing of a resource failed due an internal error.
 */
public class MOSAutoSRException extends RestErrorException {

    private static final long serialVersionUID = 1L;


    /**
     * Constructor.
     * 
     * @param status HTTP status code to use for this exception.
     * @param errCode Error code for this exception.
     * @param message A detailed message about the error.
     */
    public MOSAutoSRException(Response.Status status, String errCode, String message) {
        // Both the status and the code come from the caller.
        super(status, errCode, message);
    }
    
    /**
     * Constructor.
     * 
     * @param t The triggering exception.
     * @param status HTTP status code to use for this exception.
     * @param errCode Error code for this exception.
     * @param message A detailed message about the error.
     */
    public MOSAutoSRException(Throwable t, Response.Status status, String errCode, String message) {
        super(t, status, errCode, message);
    }

    /**
     * Constructor. The message is the argument's string form.
     * 
     * @param t The triggering exception.
     * @param status HTTP status code to use for this exception.
     * @param errCode Error code for this exception.
     */
    public MOSAutoSRException(Throwable t, Response.Status status, String errCode) {
        // The message is the cause's string form, never its stack trace. A null t gives an empty
        // message.
        super(t,
              status,
              errCode,
              throwableToString(t));
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     */
    public MOSAutoSRException(String message) {
        // Defaults to 500 with the mos-internal-server-error code.
        super(Response.Status.INTERNAL_SERVER_ERROR,
              "urn:oracle:cloud:errorcode:tas:mos-internal-server-error",
              message);
    }

    /**
     * Constructor. The message is the argument's string form.
     * 
     * @param t The triggering exception.
     */
    public MOSAutoSRException(Throwable t) {
        // The message is the cause's string form, never its stack trace. A null t gives an empty
        // message.
        super(t,
              Response.Status.INTERNAL_SERVER_ERROR,
              "urn:oracle:cloud:errorcode:tas:mos-internal-server-error",
              throwableToString(t));
    }

    /**
     * Constructor.
     * 
     * @param message A detailed message about the error.
     * @param t The triggering exception.
     */
    public MOSAutoSRException(String message, Throwable t) {
        // The caller's message comes first, then a newline and the cause's string form.
        super(t,
              Response.Status.INTERNAL_SERVER_ERROR,
              "urn:oracle:cloud:errorcode:tas:mos-internal-server-error",
              message + "\n" + throwableToString(t));
    }

    /**
     * Returns the cause's string form (its stack trace stays with the cause and is not sent to the
     * client), or "" for null so that callers can concatenate without checks.
     */
    private static String throwableToString(Throwable t) {
        if (t == null) {
            return "";
        }
        return t.toString();
    }

}
