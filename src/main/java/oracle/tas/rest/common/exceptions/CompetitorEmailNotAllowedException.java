/*
 * REST error raised when a competitor e-mail is rejected, mapped to HTTP 409 with its own error
 * code.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class CompetitorEmailNotAllowedException extends RestErrorException {
    private static final long serialVersionUID = 1L;
    private static final String errorCode = "urn:oracle:cloud:errorcode:tas:competitor-email-not-allowed";
    
    public CompetitorEmailNotAllowedException(String message) {
        super(Response.Status.CONFLICT, errorCode, message);
    }
    /**
     * Uses the cause's toString() as the message.
     */
    public CompetitorEmailNotAllowedException(Throwable t) {
        super(t, Response.Status.CONFLICT, errorCode, t.toString());
    }
    /**
     * Keeps the cause but replaces its text with the given message.
     */
    public CompetitorEmailNotAllowedException(String message, Throwable t) {
        super(t, Response.Status.CONFLICT, errorCode, message);
    }
}
