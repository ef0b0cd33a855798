/*
 * Each test builds a TasException from a TasET and hands its toString text and the exception to a
 * CouponException or MaintenanceException constructor. The constructor itself is expected to throw
 * a RestErrorException. coupon and maintenance catch that exception and fail with "not thrown"
 * when none comes. assertError compares the thrown class, the response status and the Error
 * entity's code and message, and skips a code or message passed as null.
 */
package oracle.tas.rest.common.exceptions;

import static org.junit.Assert.assertEquals;

import oracle.tas.TasException;
import oracle.tas.dao.jpub.TasET;
import oracle.tas.rest.common.model.Error;

import org.junit.Test;

/** CouponException and MaintenanceException read a database error's text into a REST error. */
public class TasErrorTextExceptionsTest {

    private static RestErrorException coupon(String name, String message) {
        return coupon(new TasException(new TasET(name, "20001", message, null)));
    }

    private static RestErrorException coupon(TasException te) {
        try {
            new CouponException(te.toString(), te);
        } catch (RestErrorException e) {
            return e;
        }
        // Reached only when the constructor returns normally, which these tests count as a
        // failure.
        throw new AssertionError("not thrown");
    }

    private static RestErrorException maintenance(String name) {
        TasException te = new TasException(new TasET(name, "20001", "failed", null));
        try {
            new MaintenanceException(te.toString(), te);
        } catch (RestErrorException e) {
            return e;
        }
        throw new AssertionError("not thrown");
    }

    private static void assertError(Class<?> cls, int status, String code, String message, RestErrorException e) {
        assertEquals(cls, e.getClass());
        assertEquals(status, e.getResponse().getStatus());
        Error error = (Error) e.getResponse().getEntity();
        if (code != null) {
            assertEquals(code, error.getErrorCode());
        }
        if (message != null) {
            assertEquals(message, error.getErrorMessage());
        }
    }

    @Test
    public void couponErrorNames() {
        assertError(CouponException.class, 403, "coupon-code-invalid", "Coupon code is expired",
                    coupon("COUPON_EXPIRED", "expired"));
        // The lowercase name coupons_int_error gives the generic coupon-internal-error code with
        // 500; its message is not checked.
        assertError(CouponException.class, 500, "coupon-internal-error", null, coupon("coupons_int_error", "x"));
        // Some names yield a class other than the one constructed: InvalidArgumentException with
        // 400 here, and NotFoundException with 404 in the next case.
        assertError(InvalidArgumentException.class, 400, null, "Coupon creation failed",
                    coupon("TARGET_SAVE_ERROR", "x"));
        assertError(NotFoundException.class, 404, null, "Coupons by distributor or creator are not found",
                    coupon("GET_COUPONS_FAILED", "x"));
        // an unknown name keeps the parsed name and message (up to the first comma)
        assertError(CouponException.class, 403, "COUPON_NEW_RULE", "rule broken",
                    coupon("COUPON_NEW_RULE", "rule broken, see log"));
        // a text without the name and message markers: the generic 500
        assertError(CouponException.class, 500, "coupon-internal-error", "coupon operation internal error",
                    coupon(new TasException(new TasET("COUPON", "20001", "x", null)) {
                        // The constructor receives te.toString(), so overriding toString feeds it
                        // a text without the name and message markers.
                        @Override
                        public String toString() {
                            return "oracle.tas.TasException: COUPON check failed";
                        }
                    }));
    }

    @Test
    public void maintenanceErrorNames() {
        // Each maintenance name gives its own status and URN code: the slot conflict gives 409,
        // the reservation state conflict gives 403 access-denied, the slot exception gives
        // InvalidArgumentException with 400, and the unlisted TRA_ENAME_MAINTSLOT_OTHER gives 500.
        assertError(MaintenanceException.class, 409, "urn:oracle:cloud:errorcode:tas:conflict",
                    "A maintenance slot already exists with given start time.", maintenance("TRA_ENAME_MAINTSLOT_CONFLICT"));
        assertError(MaintenanceException.class, 403, "urn:oracle:cloud:errorcode:tas:access-denied", null,
                    maintenance("TRA_ENAME_MAINTRSVN_STAT_CFL"));
        assertError(InvalidArgumentException.class, 400, null, "Failed to create maintenance slot.",
                    maintenance("TRA_ENAME_MAINTSLOT_EXCEPTION"));
        assertError(MaintenanceException.class, 500, "urn:oracle:cloud:errorcode:tas:internal-error", null,
                    maintenance("TRA_ENAME_MAINTSLOT_OTHER"));
        try {
            // The constructor taking a cause and a message reads no database text. It gives 409
            // with the AutoSR code, and the message passed in becomes the error message.
            new MaintenanceException(new RuntimeException(), "no SR");
            throw new AssertionError("not thrown");
        } catch (RestErrorException e) {
            assertError(MaintenanceException.class, 409,
                        "urn:oracle:cloud:errorcode:tas:failed-to-create-maintence-MOS-AutoSR", "no SR", e);
        }
    }
}
