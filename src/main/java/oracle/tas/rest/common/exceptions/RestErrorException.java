/*
 * Base for the package's REST errors: each constructor turns a status, a URN error code and a
 * message into a JAX-RS Response carrying an Error entity, and throwing the exception makes JAX-RS
 * send that response. Subclasses either pass a Response.Status, so the JSON body is built here, or
 * build their own Response for the two-argument constructor. The static buildRestError copies the
 * fields into the Error and checks that the code parses as a URI.
 */
package oracle.tas.rest.common.exceptions;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.tas.rest.common.model.Error;

public abstract class RestErrorException extends WebApplicationException {
    private static Logger s_logger = Logger.getLogger(RestErrorException.class.getName());

    public RestErrorException(Response.Status status, String errorCode, String errorMessage) {
        this(null, status, errorCode, errorMessage, null, null);
    }

    public RestErrorException(Throwable t, Response.Status status, String errorCode, String errorMessage) {
        this(t, status, errorCode, errorMessage, null, null);
    }

    public RestErrorException(Throwable t, Response.Status status, String errorCode, String errorMessage,
                              String relatedLink, String additionalInfoLink) {
        // For example, CONFLICT gives httpStatusCode 409 and httpMessage Conflict through the
        // Status overload of buildRestError.
        super(t,
              Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(buildRestError(status, errorCode,
                                                                                                  errorMessage,
                                                                                                  relatedLink,
                                                                                                  additionalInfoLink)).build());
    }

    /**
     * Takes a ready Response as is, so its content type and entity are whatever the caller set.
     */
    public RestErrorException(Throwable t, Response r) {
        super(t, r);
    }

    public static Error buildRestError(Response.Status status, String errorCode, String errorMessage,
                                       String relatedLink, String additionalInfoLink) {
        return buildRestError(status.getStatusCode(), status.getReasonPhrase(), errorCode, errorMessage, relatedLink,
                              additionalInfoLink);
    }

    public static Error buildRestError(int status, String statusPhrase, String errorCode, String errorMessage,
                                       String relatedLink, String additionalInfoLink) {
        Error re = new Error();
        try {
            re.setAdditionalInfoLink(additionalInfoLink);
            re.setErrorMessage(errorMessage);
            re.setHttpMessage(statusPhrase);
            re.setHttpStatusCode(status);
            re.setRelatedLink(relatedLink);
            // Every other field is set before parsing, so a code that is not a URI still yields an
            // Error with only errorCode unset; a null code makes the URI constructor throw
            // NullPointerException, which is not caught.
            URI errorCodeURI = new URI(errorCode);
            re.setErrorCode(errorCodeURI.toASCIIString());

        } catch (URISyntaxException use) {
            s_logger.log(Level.WARNING, "errorCode must be a URI: " + errorCode, use);
        }
        return re;
    }

}
