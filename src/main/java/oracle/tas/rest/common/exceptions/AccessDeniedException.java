/*
 * REST error for forbidden access, mapped to HTTP 403 with a fixed access-denied error code.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class AccessDeniedException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String message) {
        super(Response.Status.FORBIDDEN, "urn:oracle:cloud:errorcode:tas:access-denied", message);
    }
    /**
     * The message is t.toString(), so t must not be null.
     */
    public AccessDeniedException(Throwable t) {
        super(t, Response.Status.FORBIDDEN, "urn:oracle:cloud:errorcode:tas:access-denied", t.toString());
    }
}
