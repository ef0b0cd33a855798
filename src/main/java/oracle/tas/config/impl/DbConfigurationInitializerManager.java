package oracle.tas.config.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.tas.common.db.MalformedDbConfiguration;
import oracle.tas.common.db.TasDbManager;
import oracle.tas.config.ConfigurationException;
import oracle.tas.config.Site;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Reads the site configuration from the table tas_site_configuration (config_name,
 * config_value) and keeps the last snapshot read.
 */
public class DbConfigurationInitializerManager {
    private static Logger s_logger = Logger.getLogger(DbConfigurationInitializerManager.class.getName());

    private static final DbConfigurationInitializerManager s_instance = new DbConfigurationInitializerManager();

    private volatile Site site;

    public static DbConfigurationInitializerManager getInstance() {
        return s_instance;
    }

    /**
     * The snapshot last read, reading it first if it never was.
     */
    public Site getSite() throws ConfigurationException {
        Site s = site;
        if (s == null) {
            s = reloadConfiguration();
        }
        return s;
    }

    /**
     * Reads the site configuration again. On failure the previous snapshot stays in use.
     */
    public synchronized Site reloadConfiguration() throws ConfigurationException {
        final Map<String, String> settings = new HashMap<String, String>();
        try {
            new JdbcTemplate(TasDbManager.getInstance().getDataSource()).query(
                "SELECT config_name, config_value FROM tas_site_configuration",
                (RowCallbackHandler) rs -> settings.put(rs.getString(1), rs.getString(2)));
        } catch (MalformedDbConfiguration e) {
            throw new ConfigurationException("Cannot read the site configuration", e);
        } catch (RuntimeException e) {
            throw new ConfigurationException("Cannot read the site configuration", e);
        }
        site = new Site(settings);
        s_logger.fine("Site configuration loaded: " + settings.size() + " settings");
        return site;
    }
}
