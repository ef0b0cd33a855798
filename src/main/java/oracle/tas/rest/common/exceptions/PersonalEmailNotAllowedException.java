/*
 * Rejects a personal email address with 409 Conflict and the personal-email-not-allowed code,
 * which each constructor passes to the parent as a literal.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class PersonalEmailNotAllowedException extends RestErrorException {

    private static final long serialVersionUID = 1L;
    private static final String errorCode = "urn:oracle:cloud:errorcode:tas:personal-email-not-allowed";

    public PersonalEmailNotAllowedException(String message) {
        super(Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:personal-email-not-allowed", message);
    }

    public PersonalEmailNotAllowedException(Throwable t) {
        // Calls toString() on the cause, so a null cause throws NullPointerException before the
        // parent constructor runs.
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:personal-email-not-allowed", t.toString());
    }

    public PersonalEmailNotAllowedException(String message, Throwable t) {
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:personal-email-not-allowed", message);
    }
}
