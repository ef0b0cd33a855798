package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

/**
 * Sends 503 Service Unavailable. The Throwable forms put the cause's string form into the
 * message.
 */
public class ServiceUnavailableException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(String message) {
        super(Response.Status.SERVICE_UNAVAILABLE, "urn:oracle:cloud:errorcode:tas:service-unavailable-error",
              message);
    }

    public ServiceUnavailableException(Throwable t) {
        super(t, Response.Status.SERVICE_UNAVAILABLE, "urn:oracle:cloud:errorcode:tas:service-unavailable-error",
              throwableToString(t));

    }

    public ServiceUnavailableException(String message, Throwable t) {
        // A null t leaves the message followed by a bare newline, and a null message prints as
        // null.
        super(t, Response.Status.SERVICE_UNAVAILABLE, "urn:oracle:cloud:errorcode:tas:service-unavailable-error",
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
