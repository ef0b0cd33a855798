/*
 * REST error for configuration problems, mapped to HTTP 500 with a fixed configuration-error code.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class ConfigurationException extends RestErrorException {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(Response.Status.INTERNAL_SERVER_ERROR, "urn:oracle:cloud:errorcode:tas:configuration-error", message);
    }
    /**
     * The message is t.toString(), so t must not be null.
     */
    public ConfigurationException(Throwable t) {
        super(t, Response.Status.INTERNAL_SERVER_ERROR, "urn:oracle:cloud:errorcode:tas:configuration-error", t.toString());
    }
}
