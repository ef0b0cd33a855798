/*
 * Checks how DbUtils turns database errors into exceptions: a TasET error object by its name, a
 * TasException by its message text, a UpsEx by its error code, and a bulk-request message as it
 * stands. Each case runs the handler through thrown, which captures the RuntimeException.
 * assertThrown then compares the exception's class and, for REST exceptions, the HTTP status of
 * its response. Every handler is also called with null, and the test expects that call to return
 * without throwing.
 */
package oracle.tas.rest.common.dao.jdbcimpl;

import static org.junit.Assert.assertEquals;

import javax.ws.rs.WebApplicationException;

import oracle.tas.TasException;
import oracle.tas.dao.jpub.TasET;
import oracle.tas.rest.common.exceptions.AccessDeniedException;
import oracle.tas.rest.common.exceptions.ConflictException;
import oracle.tas.rest.common.exceptions.CouponException;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.exceptions.MaintenanceException;
import oracle.tas.rest.common.exceptions.MaxTrialsExceededException;
import oracle.tas.rest.common.exceptions.MaxValidationsExceededException;
import oracle.tas.rest.common.exceptions.NotFoundException;
import oracle.tas.rest.common.exceptions.NotImplementedException;
import oracle.tas.rest.common.exceptions.OrderApprovalException;
import oracle.tas.rest.common.exceptions.TrialWaitingPeriodNotElapsedException;
import oracle.tas.rest.model.UpsEx;

import org.junit.Test;

public class DbUtilsTest {

    /** Runs r and returns what it throws, or null. */
    private static RuntimeException thrown(Runnable r) {
        // A normal return gives null, and assertThrown compares cls against null, so a missing
        // exception shows up as a class mismatch.
        try {
            r.run();
            return null;
        } catch (RuntimeException e) {
            return e;
        }
    }

    private static void assertThrown(Class<?> cls, int status, RuntimeException e) {
        assertThrown("", cls, status, e);
    }

    /** e is of class cls and, for a REST exception (status > 0), answers that status. */
    private static void assertThrown(String msg, Class<?> cls, int status, RuntimeException e) {
        assertEquals(msg, cls, e == null ? null : e.getClass());
        // Status 0 marks a plain RuntimeException, which has no response, so the cast to
        // WebApplicationException is skipped.
        if (status > 0) {
            assertEquals(msg, status, ((WebApplicationException) e).getResponse().getStatus());
        }
    }

    @Test
    public void errorObjectMapsByNameToRestException() {
        // Each row holds an error name, the expected exception class and its status. The name is
        // also the assertion message, so a failure shows which row broke. Several names share a
        // class; for example, USER_NOT_AUTHORIZED and TAS_ENAME_SUB_NORIGHT_X both give
        // AccessDeniedException with 403.
        Object[][] table = {
            { "TRA_ENAME_MAINTSLOT_INVALID", MaintenanceException.class, 400 },
            { "TAS_ENAME_SUB_CONFLICT", ConflictException.class, 409 },
            { "TAS_ENAME_INVALIDNAME_ARG_X", InvalidArgumentException.class, 400 },
            { "TAS_ENAME_VALIDATIONS_OVER", MaxValidationsExceededException.class, 409 },
            { "COUPON_EXPIRED", CouponException.class, 403 },
            { "USER_NOT_AUTHORIZED", AccessDeniedException.class, 403 },
            { "TAS_ENAME_SUB_NORIGHT_X", AccessDeniedException.class, 403 },
            { "TAS_ENAME_INVALID_STATE", InvalidArgumentException.class, 400 },
            { "TAS_ENAME_SVC_NOT_FOUND", InvalidArgumentException.class, 400 },
            { "TAS_ENAME_SUB_NOT_FOUND", NotFoundException.class, 404 },
            { "TAS_ENAME_TRIAL_LIMIT_OVER", MaxTrialsExceededException.class, 409 },
            { "TAS_ENAME_EXT_INVALID_INPUT", ConflictException.class, 409 },
            { "TAS_ENAME_NAME_EXISTS", ConflictException.class, 409 },
            { "TAS_ENAME_TRIAL_WAIT_PERIOD", TrialWaitingPeriodNotElapsedException.class, 409 },
            { "TAS_DB_CLOUD_SERVICE_NOT_CONFIGURED", NotImplementedException.class, 501 },
            { "ORDER_CANNOT_BE_MODIFIED", OrderApprovalException.class, 409 },
            { "TAS_ENAME_UNEXPECTED", DataAccessException.class, 500 },
        };
        for (Object[] row : table) {
            // Code 20001 and message "failed" are the same in every row, so any difference between
            // rows comes from the name alone.
            RuntimeException e = thrown(() -> DbUtils.handleTasException(new TasET((String) row[0], "20001", "failed", null)));
            assertThrown((String) row[0], (Class<?>) row[1], (Integer) row[2], e);
        }
        // no error object: no error
        DbUtils.handleTasException((TasET) null);
    }

    private static RuntimeException tas(String message) {
        // Name E and code 1 stay fixed; only the message differs between the calls below.
        TasException te = new TasException(new TasET("E", "1", message, null));
        return thrown(() -> DbUtils.handleTasException(te));
    }

    @Test
    public void tasExceptionMapsByMessage() {
        // A message saying the item is not in an ACTIVE state gives 409, one saying the order
        // doesn't exist gives 404, and any other text falls back to DataAccessException with 500.
        assertThrown(ConflictException.class, 409, tas("its not in one of ACTIVE state"));
        assertThrown(NotFoundException.class, 404, tas("order doesnt exist"));
        assertThrown(DataAccessException.class, 500, tas("other"));
        DbUtils.handleTasException((TasException) null);
    }

    private static RuntimeException ups(final String code) {
        UpsEx ex = new UpsEx();
        ex.setErrorCode(code);
        ex.setErrorMessage("msg " + code);
        return thrown(() -> DbUtils.handleUpsException(ex));
    }

    @Test
    public void upsErrorMapsByCode() {
        assertThrown(NotFoundException.class, 404, ups("UPS_RESOURCE_NOT_FOUND"));
        assertThrown(ConflictException.class, 409, ups("UPS_PREF_SET_CONFLICT"));
        assertThrown(AccessDeniedException.class, 403, ups("UPS_DEL_SHARED_PREFSET"));
        assertThrown(InvalidArgumentException.class, 400, ups("UPS_INVALID_LOCALE"));
        // UPS_NULL_ID and an unknown code both give a plain RuntimeException with no status; for
        // the unknown code, the exception carries the UpsEx's own error message.
        assertThrown(RuntimeException.class, 0, ups("UPS_NULL_ID"));
        RuntimeException unknown = ups("UPS_SOMETHING_NEW");
        assertThrown(RuntimeException.class, 0, unknown);
        assertEquals("msg UPS_SOMETHING_NEW", unknown.getMessage());
        DbUtils.handleUpsException(null);
    }

    @Test
    public void bulkRequestErrorThrowsItsMessage() {
        // Null is a no-op, while any text is thrown with that text as the exception's message.
        DbUtils.handleBulkRequestException(null);
        assertEquals("row 3 failed", thrown(() -> DbUtils.handleBulkRequestException("row 3 failed")).getMessage());
    }
}
