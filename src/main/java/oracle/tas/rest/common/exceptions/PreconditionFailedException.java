/*
 * Maps a failed precondition to 412 Precondition Failed with the pre-condition-failed code. The
 * message given, or the cause's toString() in the Throwable-only form, becomes the errorMessage of
 * the JSON body.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class PreconditionFailedException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public PreconditionFailedException(String message) {
        super(Response.Status.PRECONDITION_FAILED, "urn:oracle:cloud:errorcode:tas:pre-condition-failed", message);
    }

    public PreconditionFailedException(Throwable t) {
        super(t, Response.Status.PRECONDITION_FAILED, "urn:oracle:cloud:errorcode:tas:pre-condition-failed", t.toString());
    }

    public PreconditionFailedException(String message, Throwable t) {
        super(t, Response.Status.PRECONDITION_FAILED, "urn:oracle:cloud:errorcode:tas:pre-condition-failed", message);
    }

}
