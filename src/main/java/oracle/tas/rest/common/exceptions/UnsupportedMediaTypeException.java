/*
 * Rejects a request body type with 415 Unsupported Media Type, using the unsupported-media-type
 * code unless the caller supplies its own.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class UnsupportedMediaTypeException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public UnsupportedMediaTypeException(String message) {
        super(Response.Status.UNSUPPORTED_MEDIA_TYPE, "urn:oracle:cloud:errorcode:tas:unsupported-media-type",
              message);
    }

    public UnsupportedMediaTypeException(Throwable t) {
        super(t, Response.Status.UNSUPPORTED_MEDIA_TYPE, "urn:oracle:cloud:errorcode:tas:unsupported-media-type",
              t.toString());
    }

    public UnsupportedMediaTypeException(String message, Throwable t) {
        super(t, Response.Status.UNSUPPORTED_MEDIA_TYPE, "urn:oracle:cloud:errorcode:tas:unsupported-media-type",
              message);
    }

    /**
     * Lets the caller choose the error code; if it does not parse as a URI, buildRestError logs a
     * warning and leaves errorCode unset in the body.
     */
    public UnsupportedMediaTypeException(String message, String errorCode) {
        super(Response.Status.UNSUPPORTED_MEDIA_TYPE, errorCode, message);

    }
}
