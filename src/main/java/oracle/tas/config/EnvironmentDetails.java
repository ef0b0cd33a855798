/*
 * Answers the My Services URL templates and the notification service URL from the site settings,
 * each getter looking up one of the key constants. Site builds an instance from the rows of
 * tas_site_configuration, so the values are fixed for that snapshot. A changed row shows up only
 * after the next configuration reload builds a new Site.
 */
package oracle.tas.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The My Services URLs of the environment. Regional templates are relative to a domain's My
 * Services base URL; the global ones to the global base URL. A missing setting gives null.
 */
public class EnvironmentDetails {
    /**
     * Each constant is a config_name value in tas_site_configuration; renaming one without
     * changing the stored rows makes its getter return null.
     */
    public static final String REGIONAL_BASE = "myservices.regional.base.relative.url.template";
    public static final String REGIONAL_HOME = "myservices.regional.home.relative.url.template";
    public static final String REGIONAL_NOTIFICATIONS = "myservices.regional.notifications.relative.url.template";
    public static final String REGIONAL_USERMANAGEMENT = "myservices.regional.usermanagement.relative.url.template";
    public static final String REGIONAL_CLOUDHOME = "myservices.regional.cloudhome.relative.url.template";
    public static final String REGIONAL_SERVICEDETAILS = "myservices.regional.servicedetails.relative.url.template";
    public static final String GLOBAL_BASE_URL = "myservices.global.base.url";
    public static final String GLOBAL_HOME = "myservices.global.home.relative.url.template";
    public static final String NOTIFICATION_SERVICE_URL = "notification.service.url";

    /**
     * The instance's own copy, never changed after construction.
     */
    private final Map<String, String> settings;

    public EnvironmentDetails(Map<String, String> settings) {
        // Copying keeps later changes to the caller's map, such as the one reloadConfiguration
        // fills, out of this snapshot; a null map throws here.
        this.settings = new HashMap<String, String>(settings);
    }

    /**
     * Relative to a domain's My Services base URL, which the identity cache holds per domain and
     * IdmRestConnection.getMyservicesBaseUrl returns.
     */
    public String getRegionalMyServicesBaseRelativeURLTemplate() {
        return settings.get(REGIONAL_BASE);
    }

    public String getRegionalMyServicesHomeRelativeURLTemplate() {
        return settings.get(REGIONAL_HOME);
    }

    public String getRegionalMyServicesNotificationsRelativeURLTemplate() {
        return settings.get(REGIONAL_NOTIFICATIONS);
    }

    public String getRegionalMyServicesUserManagementRelativeURLTemplate() {
        return settings.get(REGIONAL_USERMANAGEMENT);
    }

    public String getRegionalMyServicesCloudHomeRelativeURLTemplate() {
        return settings.get(REGIONAL_CLOUDHOME);
    }

    public String getRegionalMyServicesServiceDetailsRelativeURLTemplate() {
        return settings.get(REGIONAL_SERVICEDETAILS);
    }

    public String getGlobalMyServicesBaseURL() {
        return settings.get(GLOBAL_BASE_URL);
    }

    public String getGlobalMyServicesHomeRelativeURLTemplate() {
        return settings.get(GLOBAL_HOME);
    }

    /** Base URL of the notification service (protocol://host:port). */
    public String getNotificationServiceURL() {
        return settings.get(NOTIFICATION_SERVICE_URL);
    }
}
