package oracle.tas.rest.common.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ws.rs.core.Response;

/**
 * Sends 500 with remote-server-error. The Throwable forms put the cause's full stack trace into
 * the response message.
 */
public class RemoteInternalServiceError extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public RemoteInternalServiceError(String message) {
        super(Response.Status.INTERNAL_SERVER_ERROR, "urn:oracle:cloud:errorcode:tas:remote-server-error", message);
    }

    public RemoteInternalServiceError(Throwable t) {
        super(t, Response.Status.INTERNAL_SERVER_ERROR, "urn:oracle:cloud:errorcode:tas:remote-server-error",
              throwableToString(t));
    }

    public RemoteInternalServiceError(String message, Throwable t) {
        // A null t leaves the message followed by a bare newline, and a null message prints as
        // null.
        super(t, Response.Status.INTERNAL_SERVER_ERROR, "urn:oracle:cloud:errorcode:tas:remote-server-error",
              message + "\n" + throwableToString(t));
    }

    /**
     * Returns the empty string for null, otherwise the printed stack trace.
     */
    private static String throwableToString(Throwable t) {
        if (t == null)
            return "";

        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
