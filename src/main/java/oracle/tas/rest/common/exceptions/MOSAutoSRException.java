package oracle.tas.rest.common.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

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
     * Constructor. The message is the stack trace of the argument.
     * 
     * @param t The triggering exception.
     * @param status HTTP status code to use for this exception.
     * @param errCode Error code for this exception.
     */
    public MOSAutoSRException(Throwable t, Response.Status status, String errCode) {
        // The message is the full printed stack trace. A null t gives an empty message.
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
     * Constructor. The message is the stack trace of the argument.
     * 
     * @param t The triggering exception.
     */
    public MOSAutoSRException(Throwable t) {
        // The message is the full printed stack trace. A null t gives an empty message.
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
        // The caller's message comes first, then a newline and the stack trace.
        super(t,
              Response.Status.INTERNAL_SERVER_ERROR,
              "urn:oracle:cloud:errorcode:tas:mos-internal-server-error",
              message + "\n" + throwableToString(t));
    }

    /**
     * Returns the printStackTrace output, causes included, or "" for null so that callers can
     * concatenate without checks.
     */
    private static String throwableToString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
