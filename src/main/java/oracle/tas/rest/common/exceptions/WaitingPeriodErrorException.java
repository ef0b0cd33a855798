/*
 * Base for errors that tell the client how long to wait: the body is a WaitingPeriodError, which
 * carries the usual error fields plus remaining days and seconds. Subclasses pass the status,
 * code, message and the two counts. The constructors build the Response here and hand it to
 * RestErrorException's two-argument constructor, so the parent's Error body is not used. No
 * content type is set on this Response, unlike the parent's status-based constructors.
 */
package oracle.tas.rest.common.exceptions;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import oracle.tas.rest.model.WaitingPeriodError;

public abstract class WaitingPeriodErrorException extends RestErrorException {
    private static Logger s_logger = Logger.getLogger(WaitingPeriodErrorException.class.getName());

    public WaitingPeriodErrorException(Throwable t, Response.Status status, String errorCode, String errorMessage,
                                       Integer remainingDays, Integer remainingSeconds) {
        // Both links are left null, as in the parent's short constructors.
        this(t, status, errorCode, errorMessage, null, null,
             remainingDays, remainingSeconds);
    }

    public WaitingPeriodErrorException(Throwable t, Response.Status status, String errorCode, String errorMessage,
                                       String relatedLink, String additionalInfoLink,
                                       Integer remainingDays, Integer remainingSeconds) {
        super(t,
              Response.status(status).entity(buildRestError(status, errorCode,
                                                            errorMessage,
                                                            relatedLink,
                                                            additionalInfoLink,
                                                            remainingDays,
                                                            remainingSeconds)).build());
    }

    public static WaitingPeriodError buildRestError(Response.Status status, String errorCode, String errorMessage,
                                                    String relatedLink, String additionalInfoLink, Integer remainingDays, Integer remainingSeconds) {
        // Splits the status into its code and reason phrase, for example CONFLICT into 409 and
        // Conflict.
        return buildRestError(status.getStatusCode(), status.getReasonPhrase(), errorCode, errorMessage, relatedLink,
                              additionalInfoLink, remainingDays, remainingSeconds);
    }

    public static WaitingPeriodError buildRestError(int status, String statusPhrase, String errorCode,
                                                    String errorMessage, String relatedLink, String additionalInfoLink, Integer remainingDays, Integer remainingSeconds) {
        WaitingPeriodError re = new WaitingPeriodError();
        try {
            re.setAdditionalInfoLink(additionalInfoLink);
            re.setErrorMessage(errorMessage);
            re.setHttpMessage(statusPhrase);
            re.setHttpStatusCode(status);
            re.setRelatedLink(relatedLink);
            // The counts are stored as given, null included;
            // TrialWaitingPeriodNotElapsedException's cause-only form passes 0 and 0.
            re.setWaitingPeriodRemainingInDays(remainingDays);
            re.setWaitingPeriodRemainingInSeconds(remainingSeconds);
            // As in the parent, a code that fails to parse is only logged: errorCode stays unset,
            // and the other fields, including the counts, are kept.
            URI errorCodeURI = new URI(errorCode);
            re.setErrorCode(errorCodeURI.toASCIIString());

        } catch (URISyntaxException use) {
            s_logger.log(Level.WARNING, "errorCode must be a URI: " + errorCode, use);
        }
        return re;
    }

}
