/*
 * Starts the central deployment once for the class and checks it through the database, JMX and
 * HTTP. Before the start, a logging handler on BaseTask's logger collects messages into LOGGED,
 * the config MBean is given mostly one-second delays and intervals, and domain and admin rows are
 * inserted. The tests then poll with waitFor until logged lines or table rows show that the tasks
 * have run. Every inserted row id begins with the random prefix k, so the class cleanup can delete
 * its rows with LIKE k%.
 */
package oracle.tas.rest.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.tasks.BaseTask;
import oracle.tas.rest.common.service.tasks.ImpersonationGrantCleanupTask;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.utils.TasRestCentralUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The central deployment (web-central.xml) in an embedded Jetty on the database: its listener
 * registers the MBeans and schedules its eleven task classes on their settings, the cleanup tasks
 * remove old rows, RestImpersonationFilter checks grants in the database, central answers the
 * data-center impersonation check (TasRestCentralUtil), and stopping releases the clustered leases.
 */
public class CentralDeploymentTest {
    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
    private static final Logger TASK_LOG = Logger.getLogger(BaseTask.class.getName());
    /**
     * A concurrent set, because the handler adds to it from task threads while the test thread
     * polls.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();
    private static final String TASKS = "oracle.tas.rest.common.service.tasks.";
    private static final String GRANT_CLEANUP = ImpersonationGrantCleanupTask.class.getName();
    /**
     * Simple names of the task classes whose begin message must appear in LOGGED.
     */
    private static final String[] SCHEDULED = { "AttachmentCleanupTask", "CommunicationNotificationSenderTask",
        "EventToCustomerCommunicationTask", "TasConfigReloaderTask", "CommunicationMessageLogCleanupTask",
        "BulkLoadEntryProcessor", "CommunicationRecipientSyncTask", "ImpersonationGrantCleanupTask",
        "SyncPaasInstancesTask", "SyncFullComputeInstancesTask", "SyncActiveComputeInstancesTask" };
    private static final JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
    /**
     * For example cd3f9a1c07: the letters cd followed by the first eight characters of a random
     * UUID.
     */
    private static final String k = "cd" + UUID.randomUUID().toString().substring(0, 8);
    private static final Handler handler = new Handler() {
        public void publish(LogRecord r) {
            // getMessage returns the raw message without parameter substitution, which is the form
            // the assertions compare.
            LOGGED.add(r.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };
    private static JettyDeployment jetty;
    private static ObjectName config;

    @BeforeClass
    public static void startDeployment() throws Exception {
        JettyDeployment.credentials("oracle.security.cloud9/ocloud9_tas_appid_in_central_csf_key=OCLOUD9_TAS_APPID:tas-appid-secret");
        TASK_LOG.setLevel(Level.FINE);
        TASK_LOG.addHandler(handler);

        // The settings are made before the deployment starts, because the listener schedules the
        // tasks from them at startup.
        TasRestConfigMBean c = MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        config = new ObjectName(MBeanHelper.getDomain(), "type", "TasRestConfigMBean");
        c.setBackgroundTaskInitialDelayInSec(1);
        c.setBgCommunicationSenderTaskInitialDelayInSec(1);
        c.setBgCommunicationSenderTaskCount(1);
        c.setBgAttachmentCleanupTaskInSec(1);
        c.setCustomerCommunicationRenderingCleanupBackgroundTaskInitialDelayInSec(1);
        c.setCustomerCommunicationRenderingCleanupBackgroundTaskIntervalInSec(1);
        c.setImpersonationGrantCleanupBackgroundTaskInitialDelayInSec(1);
        c.setImpersonationGrantCleanupBackgroundTaskIntervalInSec(1);
        // Disabled through the MBean server's attribute, the same JMX path the test later uses to
        // enable it again.
        SERVER.setAttribute(config, new Attribute("AttachmentCleanupBackgroundTaskEnabled", false));

        jdbc.update("INSERT INTO tra_identity_domains (id, name) VALUES (?, ?)", k + "d1", k + "acme");
        // This admin's user name is the user header sent by call, and its id a1 is the one
        // impersonated by grants such as r1 and g1.
        jdbc.update("INSERT INTO tra_admins (id, identity_domain_id, user_name) VALUES (?, ?, ?)", k + "a1", k + "d1", k + "admin");

        jetty = JettyDeployment.start("central");
    }

    @AfterClass
    public static void stopDeployment() throws Exception {
        try {
            assertTrue(SERVER.isRegistered(config));
            // Only the server stops here, so the MBean and lease checks below see what stopping
            // did; jetty.stop follows in the finally block.
            jetty.server.stop();
            for (String type : new String[] { "TasRestConfigMBean", "TractlMBean", "BulkLoadProcessor" }) {
                assertTrue(type, !SERVER.isRegistered(new ObjectName(MBeanHelper.getDomain(), "type", type)));
            }
            // No lock row for the grant cleanup task remains, so stopping released its lease.
            assertEquals(0, count("SELECT count(*) FROM tra_clustered_task_locks WHERE task_name = ?", GRANT_CLEANUP));
        } finally {
            TASK_LOG.removeHandler(handler);
            // A null level makes the logger inherit its parent's level again.
            TASK_LOG.setLevel(null);
            jdbc.update("DELETE FROM tra_communications WHERE id LIKE ?", k + "%");
            jdbc.update("DELETE FROM tra_attachments WHERE id LIKE ?", k + "%");
            jdbc.update("DELETE FROM tra_impersonation_grants WHERE id LIKE ?", k + "%");
            jdbc.update("DELETE FROM tra_identity_domains WHERE id LIKE ?", k + "%");
            jetty.stop();
        }
    }

    @Test
    public void scheduledTasksRunOnTheirSettingsAndCleanUp() throws Exception {
        // For instance, a threshold of 48 hours gives -49 hour, so g1 was requested, started and
        // ended one hour beyond the cleanup threshold.
        String old = "-" + (DataUtils.getConfig().getCleanupImpersonationGrantOlderThanInHours() + 1) + " hour";
        grant("g1", k + "ops", k + "a1", null, "REVOKED", "READ", old, old);
        // g2 is approved and still current, so the cleanup must keep it.
        grant("g2", k + "ops", k + "a1", null, "APPROVED", "READ", "-1 hour", "1 hour");
        jdbc.update("INSERT INTO tra_attachments (id, name, retention_end_date) VALUES (?, 'a', now() - INTERVAL '4 months')", k + "1");
        // c1 ended 70 days ago and c2 10 days ago; each gets one message and one message log that
        // holds rendered bytes.
        jdbc.update("INSERT INTO tra_communications (id, end_date) VALUES (?, now() - INTERVAL '70 days'), (?, now() - INTERVAL '10 days')",
            k + "c1", k + "c2");
        for (int i = 1; i <= 2; i++) {
            jdbc.update("INSERT INTO tra_communication_messages (id, communication_id) VALUES (?, ?)", k + "m" + i, k + "c" + i);
            jdbc.update("INSERT INTO tra_communication_message_logs (id, message_id, rendered_message_raw) VALUES (?, ?, ?)",
                k + "l" + i, k + "m" + i, new byte[] { 1 });
        }

        // every listed class runs (up to 19 s of jitter on the shared initial delay)
        waitFor(() -> {
            for (String t : SCHEDULED) {
                // Matches the begin message in the form of the fully qualified class name followed
                // by ": BaseTask.run Begin".
                if (!LOGGED.contains(TASKS + t + ": BaseTask.run Begin")) {
                    return false;
                }
            }
            return true;
        });
        waitFor(() -> count("SELECT count(*) FROM tra_impersonation_grants WHERE id = ?", k + "g1") == 0);
        assertEquals(1, count("SELECT count(*) FROM tra_impersonation_grants WHERE id = ?", k + "g2"));
        // While the deployment runs, the grant cleanup holds a lease row that has not expired.
        assertEquals(1, count("SELECT count(*) FROM tra_clustered_task_locks WHERE task_name = ? AND expires_on > now()", GRANT_CLEANUP));
        waitFor(() -> count("SELECT count(*) FROM tra_communication_message_logs WHERE id LIKE ? AND rendered_message_raw IS NULL",
            k + "l%") > 0);
        // queryForObject throws unless exactly one row matches, so only c2's log, l2, may keep its
        // rendered bytes.
        assertEquals(k + "l2", jdbc.queryForObject("SELECT id FROM tra_communication_message_logs WHERE id LIKE ?"
            + " AND rendered_message_raw IS NOT NULL", String.class, k + "l%"));

        // disabled over JMX, the attachment cleanup skips its runs; enabled, it deletes the expired attachment
        assertTrue(LOGGED.contains("Task " + TASKS + "AttachmentCleanupTask is disabled or shutting down"));
        // The attachment is still present while its task is disabled.
        assertEquals(1, count("SELECT count(*) FROM tra_attachments WHERE id = ?", k + "1"));
        // The task is enabled again without a restart; a later scheduled run picks up the change.
        SERVER.setAttribute(config, new Attribute("AttachmentCleanupBackgroundTaskEnabled", true));
        waitFor(() -> count("SELECT count(*) FROM tra_attachments WHERE id = ?", k + "1") == 0);
    }

    @Test
    public void impersonationIsCheckedAgainstTheGrantsInTheDatabase() throws Exception {
        // r1 grants read access to the admin a1. r2 and r3 name a domain user, and only those rows
        // get the domain id d1 (see grant).
        grant("r1", k + "ro", k + "a1", null, "APPROVED", "READ", "-1 hour", "1 hour");
        grant("r2", k + "ro", null, "jane", "APPROVED", "READ", "-1 hour", "1 hour");
        grant("r3", k + "rw", null, "jane", "APPROVED", "READ_WRITE", "-1 hour", "1 hour");

        assertEquals(403, call("GET", k + "nobody"));
        assertEquals(200, call("GET", k + "ro"));
        // A READ grant allows GET but not POST.
        assertEquals(403, call("POST", k + "ro"));

        // the data-center deployment's check, answered by central
        DataUtils.getConfig().setTasRestCentralProtocolHostPortURL(jetty.url);
        // Points TasRestCentralUtil at this central deployment, with the same path layout that the
        // calls below use.
        DataUtils.getConfig().setTasRestCentralRelativeURL("/{identityDomainName}/tas/api");
        TasRestCentralUtil central = TasRestCentralUtil.getInstance();
        assertEquals(1, central.verifyImpersonation(k + "ro", "jane", null, k + "acme"));
        // A user name that differs only in case still matches r3. The results are 1 for READ, 2
        // for READ_WRITE and 0 when there is no grant.
        assertEquals(2, central.verifyImpersonation(k + "rw", "JANE", null, k + "acme"));
        assertEquals(0, central.verifyImpersonation(k + "nobody", "jane", null, k + "acme"));
    }

    /**
     * Inserts a grant whose request and start times are both now plus start and whose end time is
     * now plus end; the database casts strings such as -1 hour to intervals.
     */
    private static void grant(String id, String impersonator, String adminId, String user, String status, String access,
                              String start, String end) {
        jdbc.update("INSERT INTO tra_impersonation_grants (id, impersonator_user_name, impersonatee_admin_id, impersonatee_user_name,"
            + " impersonatee_identity_domain_id, status, access_type, request_time, start_time, end_time)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, now() + CAST(? AS INTERVAL), now() + CAST(? AS INTERVAL), now() + CAST(? AS INTERVAL))",
            k + id, impersonator, adminId, user, user == null ? null : k + "d1", status, access, start, start, end);
    }

    private static int count(String sql, String arg) {
        return jdbc.queryForObject(sql, Integer.class, arg);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 200 ms for up to 40 s. The deadline is checked after each failed check of
        // the condition, and an exception from the condition ends the wait at once.
        long deadline = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    /** A call to central with no identity domain header: RestImpersonationFilter in central mode. */
    private int call(String method, String realUser) throws Exception {
        // The domain comes only from the path, k followed by acme. The user header is the inserted
        // admin's user name, and the real-user header names the impersonator.
        return JettyDeployment.status(method, jetty.url + "/" + k + "acme/tas/api", "OCLOUD9_CLOUDUI_APPID:cloudui-secret",
            "X-Oracle-UserId", k + "admin", "X-Oracle-RealUserId", realUser);
    }
}
