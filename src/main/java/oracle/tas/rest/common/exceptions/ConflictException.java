/*
 * Generic REST conflict error, mapped to HTTP 409 with a fixed conflict error code.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class ConflictException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public ConflictException(String message) {
        super(Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:conflict", message);
    }
    /**
     * Uses the cause's toString() as the message.
     */
    public ConflictException(Throwable t) {
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:conflict", t.toString());
    }
    /**
     * Keeps the cause but replaces its text with the given message.
     */
    public ConflictException(String message, Throwable t) {
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:conflict", message);
    }
}
