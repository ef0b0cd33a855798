package oracle.tas.rest.exceptions;

/**
 * Error codes that the UPS (user preference) database procedures report in their UPS_EX_T object.
 */
public class UpsDBErrorCodes {
    public enum Code {
        UPS_RESOURCE_NOT_FOUND,
        UPS_DEL_PREF_FAIL,
        UPS_UPDATE_PREF_FAIL,
        UPS_IDENTITY_DOMAIN_NOT_FOUND,
        UPS_DEL_NO_PREFSET,
        UPS_USER_EMAIL_MISSING,
        UPS_NO_MATCHING_ENTITY_GUID,
        UPS_PREF_SET_CONFLICT,
        UPS_ADD_PREF_FAIL,
        UPS_MAX_PREF_COUNT_REACHED,
        UPS_MAX_PREF_COUNT_EXCEEDS,
        UPS_DEL_SHARED_PREFSET,
        UPS_INTERNAL_ERROR,
        UPS_NULL_ID,
        UPS_NULL_NAME,
        UPS_INVALID_INPUT,
        UPS_DATA_INTEGRITY,
        UPS_INVALID_TIMEZONE,
        UPS_INVALID_LANGUAGE,
        UPS_INVALID_BOOLEAN,
        UPS_INVALID_NUMBER,
        UPS_INVALID_LOCALE,
        /** Any code not listed above, or none. */
        UPS_UNKNOWN_ERROR;

        /** The code of the given name (case-insensitive); UPS_UNKNOWN_ERROR for null or an unknown name. */
        public static Code toCode(String code) {
            for (Code c : values()) {
                if (c.name().equalsIgnoreCase(code == null ? null : code.trim())) {
                    return c;
                }
            }
            return UPS_UNKNOWN_ERROR;
        }
    }
}
