/*
 * Checks against a live database that a changed site setting reaches ConfigurationFactory only
 * after TasConfigReloaderTask runs. The test writes a unique value into tas_site_configuration,
 * reads it through the site's environment details before and after the task, and in finally
 * restores the old row and reloads so that later tests see the original value.
 */
package oracle.tas.config.impl;

import static org.junit.Assert.assertEquals;

import oracle.tas.common.db.TasDbManager;
import oracle.tas.config.ConfigurationFactory;
import oracle.tas.config.EnvironmentDetails;
import oracle.tas.rest.common.service.tasks.TasConfigReloaderTask;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class DbConfigurationInitializerManagerTest {

    @Test
    public void reloaderTaskPicksUpChangedSiteSetting() throws Exception {
        JdbcTemplate db = new JdbcTemplate(TasDbManager.getInstance().getDataSource());
        String sql = "UPDATE tas_site_configuration SET config_value = ? WHERE config_name = ?";
        String name = EnvironmentDetails.GLOBAL_HOME;
        String before = ConfigurationFactory.getSite().getEnvironmentDetails().getGlobalMyServicesHomeRelativeURLTemplate();
        // System.nanoTime makes the value differ from any stored one, so the second assertion
        // cannot pass on a stale match.
        String changed = "/reload-test-" + System.nanoTime() + "/{identityDomainName}";
        db.update(sql, changed, name);
        try {
            // the snapshot read before stays until the reload
            assertEquals(before, ConfigurationFactory.getSite().getEnvironmentDetails().getGlobalMyServicesHomeRelativeURLTemplate());
            new TasConfigReloaderTask().doTask();
            assertEquals(changed, ConfigurationFactory.getSite().getEnvironmentDetails().getGlobalMyServicesHomeRelativeURLTemplate());
        } finally {
            db.update(sql, before, name);
            // After doTask the cached snapshot holds the test value, so writing the old row back
            // is not enough; the reload brings the snapshot back in line with the row.
            DbConfigurationInitializerManager.getInstance().reloadConfiguration();
        }
    }
}
