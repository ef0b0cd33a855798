/*
 * JAX-RS provider that turns any exception escaping a resource into a JSON error response.
 * toResponse chooses an Error entity by exception type, either reusing the one carried by
 * RestErrorException or building one with RestErrorException.buildRestError and an error-code URN.
 * When no branch matches it falls back to a 500 generic error. The HTTP status of the response is
 * always read back from the chosen entity.
 */
package oracle.tas.rest.common.utils;

import com.sun.jersey.api.ConflictException;
import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.api.ParamException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.UnmarshalException;

import oracle.tas.rest.common.exceptions.RestErrorException;

import org.codehaus.jackson.JsonProcessingException;
import org.springframework.core.NestedRuntimeException;
import org.springframework.dao.DataIntegrityViolationException;

@Provider
public class ExceptionToJerseyExceptionMapper implements ExceptionMapper<Exception> {

    @Context
    HttpHeaders headers;

    @Override
    public Response toResponse(Exception ex) {

        ex.printStackTrace();

        oracle.tas.rest.common.model.Error re = null;

        /**
         * Common errors that might be raised by dependent jars are handled here. Errors raised by Spring are handled
         * here (there are many other exceptions that may be raised, but few are to be expected in real-life.
         */

        if (ex instanceof RestErrorException) {
            // A RestErrorException already carries a built Error in its response, so that entity
            // is reused unchanged, together with its own status.
            re = (oracle.tas.rest.common.model.Error) ((RestErrorException) ex).getResponse().getEntity();
        } else if (ex instanceof ParamException) {
            // ParamException, NotFoundException and ConflictException are Jersey
            // WebApplicationException subclasses, so they must be tested before the generic
            // WebApplicationException branches below, which would otherwise claim them.
            re = RestErrorException.buildRestError(Response.Status.BAD_REQUEST,
                    "urn:oracle:cloud:errorcode:tas:bad-parameter", ex.toString(), null, null);
        } else if (ex instanceof NotFoundException) {
            re = RestErrorException.buildRestError(Response.Status.NOT_FOUND, "urn:oracle:cloud:errorcode:tas:notfound",
                    ex.toString(), null, null);
        } else if (ex instanceof ConflictException) {
            re = RestErrorException.buildRestError(Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:conflict",
                    ex.toString(), null, null);
        } else if (ex instanceof JsonProcessingException) {
            re = RestErrorException.buildRestError(Response.Status.BAD_REQUEST,
                    "urn:oracle:cloud:errorcode:tas:bad-json", ex.toString(), null, null);
        }

        /**
         * Spring errors. See org.springframework.dao.support.PersistenceExceptionTranslator
         */

        // ConcurrencyFailureException extends DataAccessException
        else if (ex instanceof NestedRuntimeException) {
            // A data-integrity violation maps to 409 only when the current request method in
            // RestUserContext is exactly PUT, PATCH or POST, because matches needs the whole
            // string. For other methods, or for any other Spring nested runtime exception, the
            // result is 400.
            if (ex instanceof DataIntegrityViolationException
                    && RestUserContext.getInstance().getMethod() != null
                    && RestUserContext.getInstance().getMethod().matches("PUT|PATCH|POST")) {

                // DataIntegrityViolationException extends DataAccessException
                re = RestErrorException.buildRestError(Response.Status.CONFLICT,
                        "urn:oracle:cloud:errorcode:tas:spring-error-data-integrity", ex.toString(), null, null);
            } else {
                re = RestErrorException.buildRestError(Response.Status.BAD_REQUEST,
                        "urn:oracle:cloud:errorcode:tas:spring-error", ex.toString(), null, null);
            }
        } else if (ex instanceof WebApplicationException
                && (ex.getCause() != null && ex.getCause() instanceof UnmarshalException)) {
            /**
             * Error reading XML
             */
            re = RestErrorException.buildRestError(Response.Status.BAD_REQUEST,
                    "urn:oracle:cloud:errorcode:tas:bad-xml", ex.toString(), null, null);
        } else if (ex instanceof WebApplicationException && ((WebApplicationException) ex).getResponse() != null) {
            // Keeps the status that Jersey chose, so a 415 stays 415. The phrase comes from
            // HttpCodes, or is "Unknown" when HttpCodes returns null, and setHttpStatusCode then
            // stores the real code on the entity.
            Response jerseyResponse = ((WebApplicationException) ex).getResponse();

            int statusCode = jerseyResponse != null ? jerseyResponse.getStatus() : Response.Status.INTERNAL_SERVER_ERROR
                    .getStatusCode();

            String statusPhrase = HttpCodes.getCodePhrase(statusCode);
            re = RestErrorException.buildRestError(statusCode, statusPhrase != null ? statusPhrase : "Unknown",
                    "urn:oracle:cloud:errorcode:tas:jersey-error", ex.toString(), null, null);
            /*
             * Use actual Status code
             */
            re.setHttpStatusCode(statusCode);
        }
        // Any exception no branch matched, such as a NullPointerException, becomes a 500 with the
        // generic-error code.
        if (re == null) {
            re = RestErrorException.buildRestError(Response.Status.INTERNAL_SERVER_ERROR,
                    "urn:oracle:cloud:errorcode:tas:generic-error", ex.toString(), null, null);

        }

        // The status is taken from the entity, so a reused RestErrorException keeps whatever
        // status its Error holds, and the body is sent as JSON in every case.
        return Response.status(re.getHttpStatusCode()).entity(re).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

}
