/*
 * Reports an order in the wrong status for approval as 409 Conflict with the
 * incorrect-order-status code. The Throwable-only form sends the cause's toString() text and so
 * needs a non-null cause.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class OrderApprovalException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public OrderApprovalException(String message) {
        super(Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:incorrect-order-status", message);
    }

    public OrderApprovalException(Throwable t) {
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:incorrect-order-status", t.toString());
    }

    public OrderApprovalException(String message, Throwable t) {
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:incorrect-order-status", message);
    }
}
