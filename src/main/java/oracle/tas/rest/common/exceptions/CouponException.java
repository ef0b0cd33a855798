/*
 * Turns failures from the coupon back end into REST errors, each with an HTTP status, an error
 * code and a client message. Most constructors just forward to RestErrorException. The (String,
 * TasException) constructor pulls an error name and an error message out of the exception's string
 * form using the two private helpers. It then maps the name through a chain of case-insensitive
 * comparisons and throws either a more specific RestErrorException subclass or a new
 * CouponException built with the three-argument constructor. Because that constructor never
 * completes normally, the instance it is building is never handed back.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

import oracle.tas.TasException;

public class CouponException extends RestErrorException {
    private static final long serialVersionUID = 0L;

    public CouponException(Throwable throwable, Response.Status status, String errorCode, String message,
                           String relatedLink, String additionalInfoLink) {
        super(throwable, status, errorCode, message, relatedLink, additionalInfoLink);
    }

    public CouponException(Throwable throwable, Response.Status status, String errorCode, String message) {
        super(throwable, status, errorCode, message);
    }

    /**
     * Defaults to 403 with the fixed code "ErrorCode" and reuses the cause's own message, so the
     * throwable must be non-null because getMessage is called on it.
     */
    public CouponException(Throwable throwable) {
        super(throwable, Response.Status.FORBIDDEN, "ErrorCode", throwable.getMessage());
    }

    public CouponException(Response.Status status, String errorCode, String message) {
        super(status, errorCode, message);
    }

    /**
     * Maps the error code carried by the given exception to a REST error and always throws it.
     */
    public CouponException(String tes, TasException te) {
        // Java requires the super call first, so this placeholder 403 with an empty code and
        // message is built even though the object is discarded: every path below ends in a throw.
        super(te, Response.Status.FORBIDDEN, "", "");
        // This is the default status for mapped names that set neither rsp nor ex, and for names
        // that match no branch. In that last case the raw extracted name and Errm text go to the
        // client unchanged, and the message is null if no "Errm: " part was found.
        Response.Status rsp = Response.Status.FORBIDDEN;
        // When set, ex replaces the CouponException entirely, so its status and error code come
        // from its own class. For example, InvalidArgumentException(String) sends 400 with its
        // illegal-argument code, not the coupon-* code assigned alongside it.
        RestErrorException ex = null;
        // Each lookup returns null unless te's string form contains its marker ("EName: ",
        // "Errm: ") followed later by a comma; a null code takes the generic 500 below.
        String errorCode = getErrorCodeFromException(te);
        String errorMessage = getErrorMessageFromException(te);
        if (errorCode != null) {
            // Worked example: a string form containing "EName: COUPON_EXPIRED, Errm: ..." yields
            // the name COUPON_EXPIRED. Its branch only rewrites the code and message, so the
            // result is a 403 CouponException with "coupon-code-invalid" and "Coupon code is
            // expired". Comparison ignores case but not surrounding spaces, and the first matching
            // branch wins.
            if (errorCode.equalsIgnoreCase("COUPONS_INT_ERROR")) {
                errorCode = "coupon-internal-error";
                errorMessage = "An internal coupon system error occured";
                rsp = Response.Status.INTERNAL_SERVER_ERROR;
            } else if (errorCode.equalsIgnoreCase("COUPON_SVC_PROPS_SETUP_ERROR"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Unable to create coupon with specified services";
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("TARGET_SAVE_ERROR"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Coupon creation failed";
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("COUPON_SYSTEM_CHECK_FAILED"))  {
                errorCode = "coupon-internal-error";
                errorMessage = "The coupon system is not configured properly";
                rsp = Response.Status.INTERNAL_SERVER_ERROR;
            } else if (errorCode.equalsIgnoreCase("NO_DATA_AVAILABLE"))  {
                 errorCode = "coupon-retrieval-error";
                 errorMessage = "No data available for the given coupon";
                 ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("COUPON_EXPIRED"))  {
                errorCode = "coupon-code-invalid";
                errorMessage = "Coupon code is expired";
            } else if (errorCode.equalsIgnoreCase("COUPON_CU_NOTFOUND"))  {
                errorCode = "Coupon-customer-info-not-found";
                errorMessage = "Coupon customer information is missing";
            } else if (errorCode.equalsIgnoreCase("COUPON_DISABLED"))  {
                errorCode = "coupon-code-invalid";
                errorMessage = "Coupon is disabled";
            } else if (errorCode.equalsIgnoreCase("Invalid coupon code."))  {
                errorCode = "coupon-code-invalid";
                errorMessage = "Coupon code is not valid";
            }
            else if (errorCode.equalsIgnoreCase("COUPON_NOT_FOUND"))  {
                errorCode = "coupon-code-invalid";
                errorMessage = "Coupon code is not valid";
            }
            else if (errorCode.equalsIgnoreCase("COUPON_VALIDITY_STARTS_IN_FUTURE"))  {
                errorCode = "coupon-code-invalid";
                errorMessage = "Coupon code can't be redeemed now as its validity starts in future";
            }
            else if (errorCode.equalsIgnoreCase("COUPON_CANNOT_BE_REDEEMED"))  {
                errorCode = "coupon-code-invalid";
                errorMessage = "Coupon can not be redeemed";
            }
            else if (errorCode.equalsIgnoreCase("CUSTOMER_INFO_MISSING"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Customer information is missing in the coupon payload";
                ex = new InvalidArgumentException(errorMessage);
            }
            else if (errorCode.equalsIgnoreCase("INVALID_COUPON"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Please pass coupon mandatory attributes to create a coupon";
                ex = new InvalidArgumentException(errorMessage);
            }
            else if (errorCode.equalsIgnoreCase("INVALID_COUPON_CODE"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Coupon code is not valid";
                ex = new ConflictException(errorMessage);
            }
            else if (errorCode.equalsIgnoreCase("INVALID_TARGET"))  {
                errorCode = "coupon-invalid-target-error";
                errorMessage = "Invalid phone number or email address specified for coupon target";
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("COUPON_CODE_UNIQUE_CHECK_FAILED"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Coupon code is not valid";
                ex = new ConflictException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("INVALID_COUPON_SVC_PROPERTIES"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Invalid coupon service properties";
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("COUPON_UPDATE INCOMPLETE OBJECT"))  {
                errorCode = "coupon-update-error";
                errorMessage = "Coupon can not be updated";
                // This and a few other branches pass te as the cause, so the back-end exception
                // stays attached to the thrown error while the client sees only the new message.
                ex = new InvalidArgumentException(errorMessage, te);
            } else if (errorCode.equalsIgnoreCase("INPUT_HAS_NULL"))  {
                errorCode = "coupon-internal-error";
                errorMessage = "Coupon creation or updation or redemptions failed";
                rsp = Response.Status.INTERNAL_SERVER_ERROR;
            } else if (errorCode.equalsIgnoreCase("coupon_services_config_list_t HAS NULL VALUE"))  {
                errorCode = "coupon-create-error";
                errorMessage = "Coupon can not be created with empty service list";
                ex = new InvalidArgumentException(errorMessage, te);
            } else if (errorCode.equalsIgnoreCase("deletion_criteria_list_t HAS NULL VALUE"))  {
                errorCode = "coupon-delete-error";
                errorMessage = "Coupon can not be deleted";
            } else if (errorCode.equalsIgnoreCase("TARGET_HAS_NULL"))  {
                errorCode = "coupon-redeem-error";
                errorMessage = "Coupon can not be redeemed with empty target information";
                ex = new InvalidArgumentException(errorMessage, te);
            }
            else if (errorCode.equalsIgnoreCase("SERVICE_TYPES_LIST_T_HAS_NULL"))  {
                errorCode = "coupon-redeem-error";
                errorMessage = "Please specify a valid service for redeeming a coupon";

            } else if (errorCode.equalsIgnoreCase("Coupon update service list has incorrect value."))  {
                errorCode = "coupon-update-error";
                errorMessage = "Please specify a valid service name for coupon updation";
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("INVALID_COUPON_CONIFG"))  {
                errorCode = "coupon-internal-error";
                errorMessage = "Coupon system is not properly configured";
                rsp = Response.Status.INTERNAL_SERVER_ERROR;
            } else if (errorCode.equalsIgnoreCase("INVALID_INPUT"))  {
                // No errorCode rewrite is needed here because the thrown InvalidArgumentException
                // supplies its own code.
                errorMessage = "Please check the input for coupon operation";
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("INVALID_DISTRIBUTOR(S)"))  {
                errorCode = "coupon-distribution-error";
                errorMessage = "Coupon distributor value is not correct";
            } else if (errorCode.equalsIgnoreCase("INVALID_PHONE_TARGET"))  {
                errorMessage = "Please specify proper phone number for SMS verification code";
                ex = new InvalidArgumentException(errorMessage);
            } else if (errorCode.equalsIgnoreCase("COUPON_NOT_SMS_SPECIFIC"))  {
                    errorCode = "coupon-code-invalid";
                    errorMessage = "Coupon is not SMS specific type";
            } else if (errorCode.equalsIgnoreCase("INVALID_ORDER_ID"))  {
                    errorCode = "coupon-redeem-error";
                    errorMessage = "Coupon redemption information is not updated due to invalid orderid";
            } else if (errorCode.equalsIgnoreCase("COUPON_SVC_NOTFOUND"))  {
                    errorCode = "coupon-code-invalid";
                    errorMessage = "Coupon service information is not valid";
            } else if (errorCode.equalsIgnoreCase("NO_SUCH_REDEMPTION_OCCURED"))  {
                    errorCode = "coupon-redeem-error";
                    errorMessage = "Coupon is not redeemed";
            } else if (errorCode.equalsIgnoreCase("COUPON_SYSTEM_DISABLED"))  {
                    errorCode = "coupon-internal-error";
                    errorMessage = "Coupon system is not enabled";
                    rsp = Response.Status.INTERNAL_SERVER_ERROR;
            } else if (errorCode.equalsIgnoreCase("COUPON_SYSTEM_CONFIG_MISSING"))  {
                    errorCode = "coupon-internal-error";
                    errorMessage = "Coupon system is not configured";
                    rsp = Response.Status.INTERNAL_SERVER_ERROR;
            } else if (errorCode.equalsIgnoreCase("GET_C0UPON_BY_CODE_FAILED"))  {
                    errorCode = "coupon-code-invalid";
                    errorMessage = "Coupon code is not found";
                    // NotFoundException sends 404 with its not-found code and keeps te as the
                    // cause.
                    ex = new NotFoundException(errorMessage, te);
            } else if (errorCode.equalsIgnoreCase("GET_COUPONS_FAILED"))  {
                    errorCode = "coupon-retrieval-error";
                    errorMessage = "Coupons by distributor or creator are not found";
                    ex = new NotFoundException(errorMessage, te);
            } else if (errorCode.equalsIgnoreCase("COUPON_DISTRIBUTION_FAILED"))  {
                errorCode = "coupon-distribution-error";
                errorMessage = "Coupon is not distributed to a target";
            } else if (errorCode.equalsIgnoreCase("INVALID_COUPON_CODE_LENGTH"))  {
                errorCode = "coupon-create-error";
                errorMessage = "SMS specific coupon code length should be greater than or equal to 4 and less than or equal to 6 digits";
            }
        }
        else {
            // Any Errm text that was found is discarded here, because the message is overwritten
            // along with the code and status.
            errorCode = "coupon-internal-error";
            rsp = Response.Status.INTERNAL_SERVER_ERROR;
            errorMessage = "coupon operation internal error";
        }

        // This is checked before the generic throw so that a chosen subclass takes precedence over
        // rsp, which branches that set ex leave at 403.
        if (ex != null)
            throw ex;

        // Builds a fresh instance through the three-argument constructor, which does not re-enter
        // this mapping.
        throw new CouponException(rsp, errorCode, errorMessage);
    }

    // Returns the text following "Errm: " up to the next comma in the exception's string form,
    // or null without both.
    private String getErrorMessageFromException(Throwable te) {
        // Worked example: for "... Errm: bad code, more" the slice starts at "Errm: ", the first
        // comma in it sits at index 14, and substring(6, 14) returns "bad code". A comma inside
        // the back-end message therefore cuts the message short.
        int start = te.toString().indexOf("Errm: ");
        // The comma is searched from start, the same index the slice below begins at, so the
        // substring's end index can never fall before its beginning.
        if (start < 0 || te.toString().indexOf(",", start) < 0)
            return null;
        String tillErrm = te.toString().substring(te.toString().indexOf("Errm: "));
        return tillErrm.substring(6, tillErrm.indexOf(","));
    }

    // Returns the text following "EName: " up to the next comma in the exception's string form,
    // or null without both.
    private String getErrorCodeFromException(Throwable te) {
        // For "EName: COUPON_EXPIRED, ..." the first comma in the slice lies at index 21, so
        // substring(7, 21) gives "COUPON_EXPIRED".
        int start = te.toString().indexOf("EName: ");
        if (start < 0 || te.toString().indexOf(",", start) < 0)
            return null;
        String tillEname = te.toString().substring(te.toString().indexOf("EName: "));
        return tillEname.substring(7, tillEname.indexOf(","));
    }
}
