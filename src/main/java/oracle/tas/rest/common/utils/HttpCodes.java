package oracle.tas.rest.common.utils;

import com.sun.jersey.api.client.ClientResponse;

/**
 * HTTP status codes and their reason phrases.
 */
public class HttpCodes {

    /**
     * Reason phrase of a status code, e.g. 415 gives "Unsupported Media Type", or null when the
     * code is unknown.
     */
    public static String getCodePhrase(int statusCode) {
        ClientResponse.Status status = ClientResponse.Status.fromStatusCode(statusCode);
        return status != null ? status.getReasonPhrase() : null;
    }
}
