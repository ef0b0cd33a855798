package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Sends 500 with remote-server-error. The Throwable forms put the cause's string form into the
 * response message.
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
     * Returns the empty string for null, otherwise the cause's own string form; its stack trace
     * stays with the cause and is not sent to the client.
     */
    private static String throwableToString(Throwable t) {
        if (t == null)
            return "";

        return t.toString();
    }
}
