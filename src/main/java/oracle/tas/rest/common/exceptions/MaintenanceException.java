/*
 * Converts maintenance slot and reservation failures into REST errors. Plain constructors forward
 * to RestErrorException. The (Throwable, String) constructor always throws a 409 for a failed auto
 * SR. The (String, TasException) constructor reads an error name from the exception's string form
 * via a private helper, maps the name to a status, code and message, and throws. Both throwing
 * constructors call super with placeholders first because Java requires it, and neither ever
 * returns the instance.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

import oracle.tas.TasException;

public class MaintenanceException extends RestErrorException {
    private static final long serialVersionUID = 0L;

    public MaintenanceException(Throwable throwable, Response.Status status, String errorCode, String message,
                                String relatedLink, String additionalInfoLink) {
        super(throwable, status, errorCode, message, relatedLink, additionalInfoLink);
    }

    public MaintenanceException(Throwable throwable, Response.Status status, String errorCode, String message) {
        super(throwable, status, errorCode, message);
    }

    /**
     * Needs a non-null throwable, whose message is reused along with 403 and the fixed code
     * "ErrorCode".
     */
    public MaintenanceException(Throwable throwable) {
        super(throwable, Response.Status.FORBIDDEN, "ErrorCode", throwable.getMessage());
    }

    public MaintenanceException(Response.Status status, String errorCode, String message) {
        super(status, errorCode, message);
    }
    
    // Always throws a conflict error for a failed MOS auto SR creation.
    public MaintenanceException(Throwable throwable, String message) {
        super(throwable, Response.Status.FORBIDDEN, "", "");

        // The thrown instance comes from the three-argument constructor, so the 409 status and
        // failure code here replace the 403 placeholder passed to super above.
        throw new MaintenanceException(Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:failed-to-create-maintence-MOS-AutoSR", message);
    }

    /**
     * Maps the error code carried by the given exception to a REST error and always throws it.
     */
    public MaintenanceException(String tes, TasException te) {
        super(te, Response.Status.FORBIDDEN, "", "");
        Response.Status rsp = Response.Status.FORBIDDEN;
        RestErrorException ex = null;
        // The helpers never return null: without the marker or a following comma they throw
        // StringIndexOutOfBoundsException. The non-null check below therefore always passes once
        // reached, and any unknown name goes to the final else.
        String errorCode = getErrorCodeFromException(te);
        String errorMessage = getErrorMessageFromException(te);
        if (errorCode != null) {
            // Example: "EName: TRA_ENAME_MAINTSLOT_INVALID, Errm: x, ..." gives a 400 with the
            // incorrect-maintenance-slot code. The Errm text is never sent, since every branch,
            // including the else, sets its own message.
            if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTSLOT_INVALID")) {
                errorCode = "urn:oracle:cloud:errorcode:tas:incorrect-maintenance-slot";
                errorMessage = "A maintenance slot is not valid.";
                rsp = Response.Status.BAD_REQUEST;
            } else if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTRSVN_IN_INVALID")) {
                errorCode = "urn:oracle:cloud:errorcode:tas:incorrect-input-to-create-maintenance-reservation";
                errorMessage = "Invalid source or target environment details to create maintenance reservation.";
                rsp = Response.Status.BAD_REQUEST;
            } else if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTRSVN_INVALID")) {
                errorCode = "urn:oracle:cloud:errorcode:tas:incorrect-maintenance-reservation";
                errorMessage = "Invalid maintenance reservation id.";
                rsp = Response.Status.BAD_REQUEST;
            } else if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTSLOT_CONFLICT")) {
                errorCode = "maintenance-slot-conflict-error";
                errorCode = "urn:oracle:cloud:errorcode:tas:conflict";
                errorMessage = "A maintenance slot already exists with given start time.";
                rsp = Response.Status.CONFLICT;
            } else if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTRSVN_CONFLICT")) {
                errorCode = "urn:oracle:cloud:errorcode:tas:conflict";
                errorMessage = "A maintenance reservation already exists for these source and target services.";
                rsp = Response.Status.CONFLICT;
            } else if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTRSVN_STAT_CFL")) {
                errorCode = "urn:oracle:cloud:errorcode:tas:access-denied";
                errorMessage = "Failed to update maintenance reservation status, status change not allowed.";
                rsp = Response.Status.FORBIDDEN;
            } else if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTSLOT_EXCEPTION")) {
                errorCode = "urn:oracle:cloud:errorcode:tas:maint-slot-create-error";
                errorMessage = "Failed to create maintenance slot.";
                // Branches that set ex send InvalidArgumentException's 400 and illegal-argument
                // code, so the maint-slot code assigned above is not part of what is thrown.
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("TRA_ENAME_MAINTRSVN_EXCEPTION"))  {
                errorCode = "urn:oracle:cloud:errorcode:tas:maint-reservation-create-error";
                errorMessage = "Failed to create maintenance reservation.";
                ex = new InvalidArgumentException(errorMessage);
            } else {
                errorCode = "urn:oracle:cloud:errorcode:tas:internal-error";
                rsp = Response.Status.INTERNAL_SERVER_ERROR;
                errorMessage = "maintenance slot or reservation internal error";
            }
        }

        // The specific exception, when chosen, takes precedence over rsp and errorCode.
        if (ex != null) {
            throw ex;
        }
        
        throw new MaintenanceException(rsp, errorCode, errorMessage);
        
    }

    // Returns the text following "Errm: " up to the next comma in the exception's string form.
    private String getErrorMessageFromException(Throwable te) {
        // A missing "Errm: " gives indexOf -1, and substring throws
        // StringIndexOutOfBoundsException. A missing comma after it makes the end index -1, which
        // throws as well.
        String tillErrm = te.toString().substring(te.toString().indexOf("Errm: "));
        return tillErrm.substring(6, tillErrm.indexOf(","));
    }

    // Returns the text following "EName: " up to the next comma in the exception's string form.
    private String getErrorCodeFromException(Throwable te) {
        // Uses the same slicing as the message helper with the 7-character marker. For "EName:
        // TRA_ENAME_MAINTSLOT_INVALID, ..." the result is the text between the marker and the
        // first comma.
        String tillEname = te.toString().substring(te.toString().indexOf("EName: "));
        return tillEname.substring(7, tillEname.indexOf(","));
    }
}
