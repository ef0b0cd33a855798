/*
 * Turns unimplemented operations into a 501 Not Implemented error whose body is built by
 * RestErrorException.buildRestError with the not-implemented code. Each constructor builds its own
 * Response and passes it to the parent's two-argument constructor, so, unlike the status-based
 * parent constructors, no content type is set here.
 */
package oracle.tas.rest.common.exceptions;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

public class NotImplementedException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public NotImplementedException(String message) {
        // The reason phrase is the literal NOT_IMPLEMENTED rather than a Response.Status phrase,
        // and no cause is kept.
        super(null, Response.status(HttpServletResponse.SC_NOT_IMPLEMENTED).entity(RestErrorException.buildRestError(HttpServletResponse.SC_NOT_IMPLEMENTED, "NOT_IMPLEMENTED",
                                                                                  "urn:oracle:cloud:errorcode:tas:not-implemented",
                                                                                  message, null, null)).build());
    }

    public NotImplementedException(Throwable t) {
        // The cause is kept on the exception, but the client sees only the fixed message
        // not-implemented.
        super(t, Response.status(HttpServletResponse.SC_NOT_IMPLEMENTED).entity(RestErrorException.buildRestError(HttpServletResponse.SC_NOT_IMPLEMENTED, "NOT_IMPLEMENTED",
                                                                               "urn:oracle:cloud:errorcode:tas:not-implemented",
                                                                               "not-implemented", null, null)).build());
    }

    public NotImplementedException(String message, Throwable t) {
        super(t, Response.status(HttpServletResponse.SC_NOT_IMPLEMENTED).entity(RestErrorException.buildRestError(HttpServletResponse.SC_NOT_IMPLEMENTED, "NOT_IMPLEMENTED",
                                                                               "urn:oracle:cloud:errorcode:tas:not-implemented",
                                                                               message, null, null)).build());
    }

}
