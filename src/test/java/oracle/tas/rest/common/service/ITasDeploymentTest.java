/*
 * Checks the iTAS deployment end to end against the platform MBean server, the site configuration
 * table and the live thread list. It first re-creates the config MBean alone with a one-second
 * task schedule, then starts Jetty and expects all three MBeans to be registered. It updates one
 * site setting in the database and polls the in-memory configuration until the background reload
 * shows the new value. It then stops Jetty and checks that the MBeans are gone and the new
 * executor threads end. The finally block restores the setting, reloads the configuration and
 * re-registers the MBeans for later tests.
 */
package oracle.tas.rest.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.tas.common.db.TasDbManager;
import oracle.tas.config.ConfigurationFactory;
import oracle.tas.config.EnvironmentDetails;
import oracle.tas.config.impl.DbConfigurationInitializerManager;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The iTAS deployment (web-itas.xml) in Jetty: its listener registers the three MBeans on the
 * platform MBeanServer, TasConfigReloaderTask picks up a changed site setting on its schedule, and
 * stopping the deployment unregisters the MBeans and ends the task threads.
 */
public class ITasDeploymentTest {
    /**
     * The same platform server the deployment's listener registers on, so mbeans() sees what the
     * listener did.
     */
    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
    /**
     * Parameters bind in order: the new value first, then the config_name of the row to change.
     */
    private static final String SQL = "UPDATE tas_site_configuration SET config_value = ? WHERE config_name = ?";

    /**
     * Returns only those of the three expected names that are registered, so its size counts them,
     * from 0 to 3. Each name is "domain:type=X" in MBeanHelper's domain.
     */
    private static Set<ObjectName> mbeans() throws Exception {
        Set<ObjectName> names = new HashSet<ObjectName>();
        for (String type : new String[] { "TasRestConfigMBean", "TractlMBean", "BulkLoadProcessor" }) {
            ObjectName n = new ObjectName(MBeanHelper.getDomain(), "type", type);
            if (SERVER.isRegistered(n)) {
                names.add(n);
            }
        }
        return names;
    }

    /**
     * Takes a snapshot of the live threads whose names start with "pool-", the prefix Executors'
     * default thread factory gives. Comparing snapshots taken before and after start picks out the
     * threads the deployment created.
     */
    private static Set<Thread> poolThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("pool-")) {
                threads.add(t);
            }
        }
        return threads;
    }

    @Test
    public void startsReloadsSiteConfigurationAndStopsCleanly() throws Exception {
        JdbcTemplate db = new JdbcTemplate(TasDbManager.getInstance().getDataSource());
        String name = EnvironmentDetails.REGIONAL_CLOUDHOME;
        // Saved so the finally block can put the row back to its value before the test.
        String before = ConfigurationFactory.getSite().getEnvironmentDetails().getRegionalMyServicesCloudHomeRelativeURLTemplate();
        // nanoTime makes the value differ on every run, so the wait loop cannot be satisfied by a
        // value left over from an earlier run.
        String changed = "/itas-reload-" + System.nanoTime() + "/{identityDomainName}";

        // a clean MBean start, but with a short task schedule set on the config MBean beforehand
        MBeanHelper.getMBeanManager().unregisterMBeans();
        TasRestConfigMBean config = MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        config.setBackgroundTaskInitialDelayInSec(1);
        config.setBackgroundTaskIntervalInSec(1);
        // Only the config MBean created just above is registered at this point.
        assertEquals(1, mbeans().size());
        // Taken before start, so pool threads that already exist are left out of the later
        // difference.
        Set<Thread> threadsBefore = poolThreads();

        JettyDeployment deployment = JettyDeployment.start("itas");
        try {
            assertEquals(3, mbeans().size());

            // Only the database row changes here; the in-memory site configuration changes only
            // when the reload task runs.
            db.update(SQL, changed, name);
            // the first run comes after the initial delay plus up to 19 s of jitter
            long deadline = System.currentTimeMillis() + 30000;
            // Polls every 200 ms and stops at the first match or after 30 s. The assertEquals
            // below then reports the last value seen if the reload never happened.
            while (!changed.equals(ConfigurationFactory.getSite().getEnvironmentDetails().getRegionalMyServicesCloudHomeRelativeURLTemplate())
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            assertEquals(changed, ConfigurationFactory.getSite().getEnvironmentDetails().getRegionalMyServicesCloudHomeRelativeURLTemplate());

            // The difference with the earlier snapshot leaves the pool threads created since the
            // deployment started, which must include at least one.
            Set<Thread> taskThreads = poolThreads();
            taskThreads.removeAll(threadsBefore);
            assertFalse(taskThreads.isEmpty());

            // Stops Jetty directly rather than through deployment.stop(), because that method
            // re-registers all three MBeans and the isEmpty check would then fail.
            deployment.server.stop();
            assertTrue(mbeans().isEmpty());
            for (Thread t : taskThreads) {
                // Waits up to 2 s for each thread; a thread still alive fails the test with its
                // name as the message.
                t.join(2000);
                assertFalse(t.getName(), t.isAlive());
            }
        } finally {
            // Also runs after a failure. It stops the server again and re-registers the MBeans, so
            // the one-second schedule does not carry over to later tests.
            deployment.stop();
            db.update(SQL, before, name);
            // Reloads at once, so the in-memory configuration matches the restored row without
            // waiting for the background task.
            DbConfigurationInitializerManager.getInstance().reloadConfiguration();
        }
    }
}
