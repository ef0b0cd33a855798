package oracle.tas.rest.common.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ws.rs.core.Response;

/**
 * Sends 503 Service Unavailable. The Throwable forms put the cause's full stack trace into the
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
