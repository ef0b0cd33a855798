package oracle.tas.config;

import oracle.tas.config.impl.DbConfigurationInitializerManager;

/**
 * Entry point to the site configuration. It is read from the database on first use and again on
 * each DbConfigurationInitializerManager.reloadConfiguration().
 */
public class ConfigurationFactory {

    private ConfigurationFactory() {
    }

    public static Site getSite() throws ConfigurationException {
        return DbConfigurationInitializerManager.getInstance().getSite();
    }
}
