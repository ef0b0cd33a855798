/*
 * Reports an unsupported request as 400 Bad Request with the not-supported error code. The
 * Throwable-only form sends the cause's toString() as the message, so that cause must be non-null.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class NotSupportedException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public NotSupportedException(String message) {
        super(Response.Status.BAD_REQUEST, "urn:oracle:cloud:errorcode:tas:not-supported", message);
    }

    public NotSupportedException(Throwable t) {
        super(t, Response.Status.BAD_REQUEST, "urn:oracle:cloud:errorcode:tas:not-supported", t.toString());
    }

    public NotSupportedException(String message, Throwable t) {
        super(t, Response.Status.BAD_REQUEST, "urn:oracle:cloud:errorcode:tas:not-supported", message);
    }

}
