/*
 * Maps a failed authorization to 401 Unauthorized with the unauthorized code. The Throwable-only
 * form sends the cause's toString() as the message and so needs a non-null cause.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class UnAuthorizedException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public UnAuthorizedException(String message) {
        super(Response.Status.UNAUTHORIZED, "urn:oracle:cloud:errorcode:tas:unauthorized", message);
    }

    public UnAuthorizedException(Throwable t) {
        super(t, Response.Status.UNAUTHORIZED, "urn:oracle:cloud:errorcode:tas:unauthorized", t.toString());
    }

    public UnAuthorizedException(String message, Throwable t) {
        super(t, Response.Status.UNAUTHORIZED, "urn:oracle:cloud:errorcode:tas:unauthorized", message);
    }
}
