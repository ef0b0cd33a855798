/*
 * Runs the PaaS and compute instance-sync tasks against a real database and two local HTTP
 * servers, then checks which service-instance rows remain and what the tasks log. Each test seeds
 * identity domains, entitlements and their REST_INTERNAL end-points with entitlement(), rows that
 * already exist with stored(), and the instances the servers report with addInstance(). run() then
 * executes a task while copying its log messages into logged. Every key starts with the
 * per-instance prefix k, which cleanup() uses to delete the test's rows.
 */
package oracle.tas.rest.common.service.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.security.jps.service.JpsServiceLocator;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.common.utils.DataUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.ComputeApiServer;
import standin.PsmServer;

/**
 * SyncPaasInstancesTask and the four batch-job tasks, through run(), against the database and the
 * PSM and compute console API stand-ins (which ask for the TAS credential and tenant header).
 */
public class InstanceSyncTasksTest {
    /**
     * Started once for the class on a free port; entitlement end-points are built from its
     * getPort().
     */
    private static PsmServer psm;
    /**
     * Only computeBatchJobTasks reaches this server, through the CCApiBaseUrl setting rather than
     * through the entitlement end-points.
     */
    private static ComputeApiServer compute;
    private final JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
    /**
     * JUnit builds a new instance for each test, so each test gets its own 8-character prefix and
     * tests never see each other's rows or lock names.
     */
    private final String k = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Accumulates across every run() in one test, so the first task's message is at index 0 and
     * the second task's is at index 1.
     */
    private final List<String> logged = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // Switches the configuration MBeans to an in-memory store before any task or
        // DataUtils.getConfig() reads them.
        MBeanHelper.useInMemoryStore();
        File store = File.createTempFile("credstore", ".properties");
        store.deleteOnExit();
        FileWriter w = new FileWriter(store);
        w.write("oracle.security.cloud9/OCLOUD9_TAS_APPID-KEY=tasapp:secret\n");
        w.close();
        // Points the credential-store lookup at the temporary properties file, so the tasks find
        // the credential the two servers require.
        System.setProperty(JpsServiceLocator.CREDSTORE_FILE_PROPERTY, store.getPath());
        // Port 0 lets the server pick any free port, which avoids clashes with other runs.
        psm = PsmServer.start(0);
        psm.requireCredential("tasapp", "secret");
        compute = ComputeApiServer.start(0);
        compute.requireCredential("tasapp", "secret");
    }

    @AfterClass
    public static void stop() {
        psm.stop();
        compute.stop();
    }

    @After
    public void cleanup() {
        // Deletes by prefix, so only this test's domains go, together with the lock rows named
        // after its tasks by run().
        jdbc.update("DELETE FROM tra_identity_domains WHERE id LIKE ?", k + "%");
        jdbc.update("DELETE FROM tra_clustered_task_locks WHERE task_name LIKE ?", k + "%");
    }

    /** Domain d with an entitlement of service type k+type in status, REST_INTERNAL at restPath of PSM. */
    private void entitlement(String d, String type, String status, String restPath) {
        // ON CONFLICT DO NOTHING lets one domain receive several entitlements, for example a JAAS
        // and a DBAAS one, without a duplicate-key failure.
        jdbc.update("INSERT INTO tra_identity_domains (id, name) VALUES (?, ?) ON CONFLICT DO NOTHING", k + d, k + "dom" + d);
        jdbc.update("INSERT INTO tra_credit_entitlement_service_instances (id, identity_domain_id, service_name, status)"
            + " VALUES (?, ?, ?, ?)", k + d + type, k + d, k + type, status);
        // An empty restPath points at the server root; any other path, such as "/wrong", sends the
        // task's request to a URL the server answers with 404.
        jdbc.update("INSERT INTO tra_cesi_end_points VALUES (?, 'REST_INTERNAL', ?)", k + d + type,
            "http://127.0.0.1:" + psm.getPort() + restPath);
    }

    private void stored(String table, String d, String type, String id) {
        // Row ids take the form prefix + domain + "-" + id, for example k + "1-jcs1", the same
        // form the tasks use, so storedIds() can compare seeded and synced rows directly.
        jdbc.update("INSERT INTO " + table + " (id, service_type, cesi_id) VALUES (?, ?, ?)", k + d + "-" + id, k + type, k + d + type);
    }

    private List<String> storedIds(String table) {
        // Sorting by id makes the list order predictable, so it can be compared with
        // Arrays.asList.
        return jdbc.queryForList("SELECT id FROM " + table + " WHERE id LIKE ? ORDER BY id", String.class, k + "%");
    }

    private void run(BaseTask task) {
        // Prefixing the task name with k keeps its lock row inside what cleanup() deletes.
        task.setName(k + task.getClass().getSimpleName());
        Logger logger = Logger.getLogger(task.getClass().getName());
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        logger.addHandler(h);
        try {
            task.run();
        } finally {
            // Removing the handler in finally stops later runs and tests from appending to a list
            // that belongs to another instance.
            logger.removeHandler(h);
        }
    }

    @Test
    public void syncPaasInstancesTask() throws Exception {
        TasRestConfigMBean config = DataUtils.getConfig();
        config.setPaaSBackgroundJobEabled(true);
        config.setPaaSServiceTypes(k + "JAAS," + k + "DBAAS");
        // A batch size of 2 over three domains gives two batches: domains 1 and 2, then domain 3.
        config.setPaaSServiceSyncBatchSize(2);
        config.setPaaSBGWaitTimeBetweenBatchesInSec(1);
        entitlement("1", "JAAS", "ACTIVE", "");
        entitlement("2", "DBAAS", "ACTIVE", "");
        entitlement("3", "JAAS", "ACTIVE", "");
        stored("tra_paas_service_instances", "3", "JAAS", "old");
        // This row should disappear, because PSM lists only jcs1 for domain 1.
        stored("tra_paas_service_instances", "1", "JAAS", "gone"); // no longer listed
        psm.addInstance(k + "dom1", "jcs1", k + "JAAS", "RUNNING");
        // db9 must not be stored: the sync keeps only instances that match an entitlement of the
        // domain.
        psm.addInstance(k + "dom1", "db9", k + "DBAAS", "RUNNING"); // domain 1 has no DBAAS entitlement
        psm.addInstance(k + "dom2", "db1", k + "DBAAS", "RUNNING");

        long start = System.currentTimeMillis();
        run(new SyncPaasInstancesTask());

        // domains 1 and 2 stored, domain 3 (unknown to PSM, 404) emptied
        assertEquals(java.util.Arrays.asList(k + "1-jcs1", k + "2-db1"), storedIds("tra_paas_service_instances"));
        // A synced instance is linked to the entitlement of its domain and service type, whose id
        // is k + "1" + "JAAS".
        assertEquals(k + "1" + "JAAS", jdbc.queryForObject("SELECT cesi_id FROM tra_paas_service_instances WHERE id = ?",
            String.class, k + "1-jcs1"));
        // two batches (domains 1-2, then 3), each followed by the 1 s wait
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void paasBatchJobTasks() throws Exception {
        TasRestConfigMBean config = DataUtils.getConfig();
        config.setPaaSBackgroundJobEabled(true);
        // The active task is switched on in addition to the general PaaS job flag.
        config.setActivePaaSBackgroundJobEabled(true);
        config.setPaaSServiceTypes(k + "JAAS");
        config.setPaaSServiceSyncBatchSize(10);
        entitlement("1", "JAAS", "ACTIVE", "");
        entitlement("2", "JAAS", "DELETED", "");
        // Because this 404 is not treated as an empty listing, domain 3 keeps its old row in both
        // runs.
        entitlement("3", "JAAS", "ACTIVE", "/wrong"); // PSM's 404 there is no "No such service"
        stored("tra_paas_service_instances", "2", "JAAS", "old");
        stored("tra_paas_service_instances", "3", "JAAS", "old");
        stored("tra_paas_service_instances", "1", "JAAS", "gone"); // no longer listed
        psm.addInstance(k + "dom1", "jcs1", k + "JAAS", "RUNNING");

        run(new SyncActivePaasInstancesTask());
        // The active run leaves domain 2, whose entitlement is DELETED, untouched, so its old row
        // is still there.
        assertEquals(java.util.Arrays.asList(k + "1-jcs1", k + "2-old", k + "3-old"), storedIds("tra_paas_service_instances"));
        assertTrue(logged.toString(), logged.get(0).startsWith("total number of processed identity domains: 1 "));

        run(new SyncFullPaasInstancesTask());
        // The full run also covers domain 2 and removes its old row, and its log reports two
        // processed domains.
        assertEquals(java.util.Arrays.asList(k + "1-jcs1", k + "3-old"), storedIds("tra_paas_service_instances"));
        assertTrue(logged.toString(), logged.get(1).startsWith("total number of processed identity domains: 2 "));
    }

    @Test
    public void computeBatchJobTasks() throws Exception {
        TasRestConfigMBean config = DataUtils.getConfig();
        config.setComputeBackgroundJobEabled(true);
        config.setActiveComputeBackgroundJobEabled(true);
        config.setComputeServiceTypes(k + "Compute");
        // Compute tasks build their request URLs from this base URL, not from the entitlement
        // end-points, which point at the PSM server.
        config.setCCApiBaseUrl("http://127.0.0.1:" + compute.getPort());
        entitlement("1", "Compute", "ACTIVE", "");
        entitlement("2", "Compute", "DELETED", "");
        stored("tra_compute_service_instances", "2", "Compute", "old");
        stored("tra_compute_service_instances", "1", "Compute", "gone"); // no longer listed
        compute.addInstance(k + "dom1", "vm1", "RUNNING");

        run(new SyncActiveComputeInstancesTask());
        assertEquals(java.util.Arrays.asList(k + "1-vm1", k + "2-old"), storedIds("tra_compute_service_instances"));
        assertTrue(logged.toString(), logged.get(0).startsWith("total number of processed identity domains: 1 "));

        run(new SyncFullComputeInstancesTask());
        assertEquals(java.util.Arrays.asList(k + "1-vm1"), storedIds("tra_compute_service_instances"));
        // The full compute task logs its count in a different format from the other tasks.
        assertTrue(logged.toString(), logged.get(1).startsWith("total number of item processed :2 "));
    }
}
