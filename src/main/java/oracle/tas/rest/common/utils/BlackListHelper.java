package oracle.tas.rest.common.utils;

import java.util.logging.Logger;

import oracle.tas.rest.common.exceptions.CompetitorCompanyNotAllowedException;
import oracle.tas.rest.common.exceptions.CompetitorEmailNotAllowedException;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.exceptions.GenericBlacklistedException;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.exceptions.PersonalEmailNotAllowedException;

/**
 * Class containing common helper methods. 
 */
public class BlackListHelper {

    private static Logger s_logger = Logger.getLogger(BlackListHelper.class.getName());

    /** Exemption codes (values returned from TAS PL/SQL code). */
    public static final String TAS_BL_ON_EXEMPTION_LIST_1 = "TAS_BL_ID_ALLOWED_ALL_SERVICES";
    public static final String TAS_BL_ON_EXEMPTION_LIST_2 = "TAS_BL_ID_ALLOWED_SERVICE_ALL_SERVICETYPES";
    public static final String TAS_BL_ON_EXEMPTION_LIST_3 = "TAS_BL_ID_ALLOWED_SERVICE_SVCTYPE";

    /** Error codes (values returned from TAS PL/SQL code). */
    public static final String TAS_BL_ERROR_ID_1 = "TAS_BL_COMPETITOR_EMAIL_BLACKLISTED_FOR_ALL_SERVICES";
    public static final String TAS_BL_ERROR_ID_2 = "TAS_BL_COMPETITOR_EMAIL_BLACKLISTED_FOR_SERVICE_ALLSVCTYPES";
    public static final String TAS_BL_ERROR_ID_3 = "TAS_BL_COMPETITOR_EMAIL_BLACKLISTED_FOR_SERVICE_SVCTYPE";
    public static final String TAS_BL_ERROR_ID_4 = "TAS_BL_PERSONAL_EMAIL_BLACKLISTED_FOR_ALL_SERVICES";
    public static final String TAS_BL_ERROR_ID_5 = "TAS_BL_PERSONAL_EMAIL_BLACKLISTED_FOR_SERVICE_ALLSVCTYPES";
    public static final String TAS_BL_ERROR_ID_6 = "TAS_BL_PERSONAL_EMAIL_BLACKLISTED_FOR_SERVICE_SVCTYPE";
    public static final String TAS_BL_ERROR_ID_7 = "TAS_BL_COMPANY_NAME_BLACKLISTED_FOR_ALL_SERVICES";
    public static final String TAS_BL_ERROR_ID_8 = "TAS_BL_COMPANY_NAME_BLACKLISTED_FOR_SERVICE_ALLSVCTYPES";
    public static final String TAS_BL_ERROR_ID_9 = "TAS_BL_COMPANY_NAME_BLACKLISTED_FOR_SERVICE_SVCTYPE";
    public static final String TAS_BL_ERROR_ID_10 = "TAS_BL_ID_BLACKLISTED_WORD";

    public static final String TAS_BL_ID_ALLOWED = "TAS_BL_ID_ALLOWED";

    /** should only verify email id. */
    public static final int TAS_BL_VERIFY_EMAIL = 1;
    /** should only verify company name. */
    public static final int TAS_BL_VERIFY_COMPANY = 2;

    /** Subscription template type for trial. */
    public static final String TAS_BL_SUB_TYPE_TRIAL = "TRIAL";
    /** Subscription template type for production. */
    public static final String TAS_BL_SUB_TYPE_PRODUCTION = "PRODUCTION";

    /** ID type = email address.  */
    public static final int TAS_BL_ID_TYPE_EMAIL = 1;
    /** ID type = email domain.  */
    public static final int TAS_BL_ID_TYPE_DOMAIN = 2;
    /** ID type = company name.  */
    public static final int TAS_BL_ID_TYPE_COMPANY = 3;
    /** ID type = word in company name.  */
    public static final int TAS_BL_ID_TYPE_WORD = 4;

    /** ID category = ALL_SERVICES.  */
    public static final int TAS_BL_CATGY_ALL_SVC = 1;

    /** ID category = SERVICE_ALL_SERVICETYPES.  */
    public static final int TAS_BL_CATGY_SVC_ALL_STYPE = 2;

    /** ID category = SERVICE_SERVICETYPE.  */
    public static final int TAS_BL_CATGY_SVC_STYPE = 3;

    /**
     * Case-insensitive check that returns the upper-case form, e.g. "trial" gives "TRIAL". Any
     * other value throws InvalidArgumentException, and null throws NullPointerException.
     */
    public static String validateSubscriptionType(String subscriptionType) {
        /**
         * Validate subscriptionType. 
         */
        String subscriptionTypeUpper = subscriptionType.toUpperCase();
        if (subscriptionTypeUpper.equals(TAS_BL_SUB_TYPE_TRIAL) ||
            subscriptionTypeUpper.equals(TAS_BL_SUB_TYPE_PRODUCTION)) {
            return subscriptionTypeUpper;
        } else {
            /** invalid subscriptionType. */
            throw new InvalidArgumentException("Invalid subscriptionType.");
        }
    }
    /*
     * Process blacklist call return result.
     */
    public static void processResult(String result) {
        if (result == null || result.length() == 0) {
            /** Result is null or empty. */
            throw new DataAccessException("Invalid return value from PL/SQL code.");
        }

        // Being on an exemption list counts the same as being allowed.
        if (result.equals(BlackListHelper.TAS_BL_ID_ALLOWED) ||
            result.equals(BlackListHelper.TAS_BL_ON_EXEMPTION_LIST_1) ||
            result.equals(BlackListHelper.TAS_BL_ON_EXEMPTION_LIST_2) ||
            result.equals(BlackListHelper.TAS_BL_ON_EXEMPTION_LIST_3)) {
            /** Valid ID. */
            return;
        } else if (result.equals(BlackListHelper.TAS_BL_ERROR_ID_1) ||
                   result.equals(BlackListHelper.TAS_BL_ERROR_ID_2) ||
                   result.equals(BlackListHelper.TAS_BL_ERROR_ID_3)) {
            /** Invalid email because of competitor email. */
            throw new CompetitorEmailNotAllowedException("Users from competitors are not allowed.");
        } else if (result.equals(BlackListHelper.TAS_BL_ERROR_ID_4) ||
                   result.equals(BlackListHelper.TAS_BL_ERROR_ID_5) ||
                   result.equals(BlackListHelper.TAS_BL_ERROR_ID_6)) {
            /** Invalid email because of personal email. */
            throw new PersonalEmailNotAllowedException("User must provide a work email address.");
        } else if (result.equals(BlackListHelper.TAS_BL_ERROR_ID_7) ||
                   result.equals(BlackListHelper.TAS_BL_ERROR_ID_8) ||
                   result.equals(BlackListHelper.TAS_BL_ERROR_ID_9)) {
            /** Invalid company name because of competitor company. */
            throw new CompetitorCompanyNotAllowedException("Competitor company names are not allowed.");
        } else if (result.equals(BlackListHelper.TAS_BL_ERROR_ID_10)) {
            /** ID is in the blacklist. */
            throw new GenericBlacklistedException("The ID is in the blacklist.");
        } else {
            /** un-recognized return value. */
            String errMsg = "is_id_blacklisted(): un-recognized return value: " + result;
            // An unknown code is treated as blacklisted, so a new code from the PL/SQL side
            // rejects the ID until it is added here.
            s_logger.fine(errMsg);
            /** default to be safe. */
            throw new GenericBlacklistedException("The ID is in the blacklist.");
        }
    }
}
