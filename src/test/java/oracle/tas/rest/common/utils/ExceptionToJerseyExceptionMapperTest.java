/*
 * Sends project, Jersey, Jackson, JAXB and Spring exceptions through
 * ExceptionToJerseyExceptionMapper and checks the resulting response. Each check goes through
 * map(), which asserts the HTTP status, the JSON content type and the errorCode and httpStatusCode
 * fields of the body, then returns the body for further assertions. The Spring test changes the
 * request method in RestUserContext and must reset it afterwards.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.UnmarshalException;

import oracle.tas.rest.common.exceptions.*;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.utils.JacksonContextResolver;

import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Every exception becomes its HTTP status and JSON error body.
 */
public class ExceptionToJerseyExceptionMapperTest {
    /**
     * Every errorCode in the body starts with this prefix; map() takes only the part after it.
     */
    private static final String URN = "urn:oracle:cloud:errorcode:tas:";

    @BeforeClass
    public static void config() {
        // RestUserContext reads its cache settings from the configuration MBean
        MBeanHelper.useInMemoryStore();
    }

    private static JsonNode map(Exception e, int status, String errorCode) throws Exception {
        Response r = new ExceptionToJerseyExceptionMapper().toResponse(e);
        assertEquals(e.toString(), status, r.getStatus());
        assertEquals(MediaType.APPLICATION_JSON_TYPE, r.getMetadata().getFirst("Content-Type"));
        // Writing the entity to JSON and reading it back checks the body as it would be sent, not
        // the Java object the mapper built.
        JsonNode body = JacksonContextResolver.getThreadLocalMapper().readTree(
                JacksonContextResolver.getThreadLocalMapper().writeValueAsString(r.getEntity()));
        // The status is repeated inside the body and must equal the response status.
        assertEquals(e.toString(), status, body.get("httpStatusCode").getIntValue());
        assertEquals(e.toString(), URN + errorCode, body.get("errorCode").getTextValue());
        return body;
    }

    @Test
    public void projectExceptions() throws Exception {
        Object[][] table = {
            { new AccessDeniedException("m"), 403, "access-denied" },
            { new CompetitorCompanyNotAllowedException("m"), 409, "competitor-company-name-not-allowed" },
            { new CompetitorEmailNotAllowedException("m"), 409, "competitor-email-not-allowed" },
            { new ConfigurationException("m"), 500, "configuration-error" },
            { new ConflictException("m"), 409, "conflict" },
            { new CouponException(Status.FORBIDDEN, URN + "coupon", "m"), 403, "coupon" },
            { new DataAccessException("m"), 500, "data-access-error" },
            { new GenericBlacklistedException("m"), 409, "generic-id-not-allowed" },
            { new InvalidArgumentException("m"), 400, "illegal-argument" },
            { new MOSAutoSRException("m"), 500, "mos-internal-server-error" },
            { new MaintenanceException(Status.BAD_REQUEST, URN + "maintenance", "m"), 400, "maintenance" },
            { new MaxTrialsExceededException("m"), 409, "max-active-trials-exceeded" },
            { new MaxValidationsExceededException("m"), 409, "max-identity-validations-exceeded" },
            { new NotAcceptableException("m"), 406, "not-acceptable" },
            { new NotFoundException("m"), 404, "not-found" },
            { new NotImplementedException("m"), 501, "not-implemented" },
            { new NotSupportedException("m"), 400, "not-supported" },
            { new OrderApprovalException("m"), 409, "incorrect-order-status" },
            { new PersonalEmailNotAllowedException("m"), 409, "personal-email-not-allowed" },
            { new PreconditionFailedException("m"), 412, "pre-condition-failed" },
            { new RemoteInternalServiceError("m"), 500, "remote-server-error" },
            { new ServiceUnavailableException("m"), 503, "service-unavailable-error" },
            { new UnAuthorizedException("m"), 401, "unauthorized" },
            { new UnsupportedMediaTypeException("m"), 415, "unsupported-media-type" },
            { new TrialWaitingPeriodNotElapsedException("m", 2, 30, null), 409,
                "wait-period-between-trials-has-not-elapsed" },
        };
        for (Object[] row : table) {
            // Each row also checks that the exception's message reaches errorMessage unchanged.
            assertEquals("m", map((Exception) row[0], (Integer) row[1], (String) row[2]).get("errorMessage").getTextValue());
        }
        // The last row is mapped a second time to read the extra fields only
        // TrialWaitingPeriodNotElapsedException adds.
        JsonNode waiting = map((Exception) table[table.length - 1][0], 409, (String) table[table.length - 1][2]);
        assertEquals(2, waiting.get("waitingPeriodRemainingInDays").getIntValue());
        assertEquals(30, waiting.get("waitingPeriodRemainingInSeconds").getIntValue());
        // a cause gives its string form, never its stack trace
        IllegalStateException cause = new IllegalStateException("db down");
        // A message plus a cause gives "m", a newline, then cause.toString(), which here is
        // "java.lang.IllegalStateException: db down".
        assertEquals("m\n" + cause, map(new RemoteInternalServiceError("m", cause), 500, "remote-server-error")
                .get("errorMessage").getTextValue());
        // Built from a cause alone, the error message is just the cause's string form.
        assertEquals(cause.toString(), map(new ServiceUnavailableException(cause), 503, "service-unavailable-error")
                .get("errorMessage").getTextValue());
        assertEquals(cause.toString(), map(new DataAccessException(cause), 500, "data-access-error")
                .get("errorMessage").getTextValue());
    }

    @Test
    public void libraryExceptions() throws Exception {
        map(new com.sun.jersey.api.NotFoundException("x"), 404, "notfound");
        map(new com.sun.jersey.api.ConflictException("x"), 409, "conflict");
        // A malformed "limit" query parameter maps to 400 with its own error code instead of
        // Jersey's generic one.
        map(new com.sun.jersey.api.ParamException.QueryParamException(new NumberFormatException(), "limit", null),
                400, "bad-parameter");
        map(new JsonParseException("x", JsonLocation.NA), 400, "bad-json");
        // A WebApplicationException that wraps a JAXB UnmarshalException is reported as bad XML,
        // not as a generic Jersey error.
        map(new WebApplicationException(new UnmarshalException("x")), 400, "bad-xml");
        JsonNode jersey = map(new WebApplicationException(415), 415, "jersey-error");
        // A bare WebApplicationException keeps its status, and httpMessage carries the standard
        // reason phrase for it.
        assertEquals("Unsupported Media Type", jersey.get("httpMessage").getTextValue());
        // 599 has no standard reason phrase, so httpMessage falls back to "Unknown" while the
        // status is still passed through.
        assertEquals("Unknown", map(new WebApplicationException(599), 599, "jersey-error").get("httpMessage").getTextValue());
        // Any exception with no specific mapping becomes a 500 generic-error.
        map(new IllegalStateException("x"), 500, "generic-error");
    }

    @Test
    public void springExceptions() throws Exception {
        map(new EmptyResultDataAccessException(1), 400, "spring-error");
        try {
            RestUserContext.getInstance().setMethod("GET");
            // How DataIntegrityViolationException is mapped depends on the request method: GET
            // gives 400 and the generic Spring code.
            map(new DataIntegrityViolationException("x"), 400, "spring-error");
            RestUserContext.getInstance().setMethod("POST");
            // POST gives 409 with the data-integrity code.
            map(new DataIntegrityViolationException("x"), 409, "spring-error-data-integrity");
        } finally {
            // Resetting in finally keeps the changed request method from reaching later tests,
            // even when an assertion fails.
            RestUserContext.getInstance().reset();
        }
    }
}
