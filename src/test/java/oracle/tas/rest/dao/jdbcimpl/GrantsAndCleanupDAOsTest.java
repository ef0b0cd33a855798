/*
 * Tests the impersonation grant lookup and the cleanup DAOs and background tasks against the
 * shared database from BaseDAOImpl. Each test inserts rows whose ids start with a random prefix,
 * runs a DAO call or a task's doTask or run, and then reads the rows back with JdbcTemplate to see
 * which ones are returned, kept, deleted or cleared. JUnit builds a new instance for each test, so
 * every test gets its own prefix, and the after-test cleanup deletes only rows carrying it. The
 * grant helper places grants on a time line relative to the database clock, and the in-memory
 * config store is switched on once before any test.
 */
package oracle.tas.rest.dao.jdbcimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.service.tasks.AttachmentCleanupTask;
import oracle.tas.rest.common.service.tasks.ImpersonationGrantCleanupTask;
import oracle.tas.rest.common.service.tasks.MOSAutoSRCreateTask;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.ImpersonateeFilter;
import oracle.tas.rest.dao.MOSAutoSRRequest;
import oracle.tas.rest.model.Impersonatees;
import oracle.tas.rest.model.ImpersonationGrant;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Impersonation grant lookup and the cleanup DAOs of the background tasks, on rows inserted here.
 */
public class GrantsAndCleanupDAOsTest {
    /**
     * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000; the long literals keep products such
     * as 30 × DAY = 2,592,000,000 from overflowing int.
     */
    private static final long DAY = 24L * 3600L * 1000L;
    private final JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
    /**
     * Eight hex characters of a random UUID; every id inserted by a test starts with it, so the
     * LIKE k% deletes and queries touch only that test's rows.
     */
    private final String k = UUID.randomUUID().toString().substring(0, 8);
    private final DAOFactory f = DAOFactory.getFactory();

    @BeforeClass
    public static void config() {
        // Runs once before the first test, so MBeanHelper is set up before any task or config
        // lookup below reads through it.
        MBeanHelper.useInMemoryStore();
    }

    @After
    public void cleanup() {
        for (String table : new String[] { "tra_impersonation_grants", "tra_identity_domains", "tra_attachments",
                                           "tra_communications", "tra_mos_autosr_requests" }) {
            // The table names are fixed literals and only the prefix is bound, so rows belonging
            // to other data in the shared database are left alone.
            jdbc.update("DELETE FROM " + table + " WHERE id LIKE ?", k + "%");
        }
    }

    /**
     * Start and end are interval texts added to now(), so "-1 hour" and "1 hour" give a grant in
     * force right now. The id and impersonator get the prefix, access_type is always READ_WRITE,
     * and the identity domain k + "d1" is set only when a user name is given, leaving
     * admin-targeted grants without one.
     */
    private void grant(String id, String status, String start, String end, String adminId, String user) {
        jdbc.update("INSERT INTO tra_impersonation_grants (id, impersonator_user_name, impersonatee_admin_id, impersonatee_user_name,"
            + " impersonatee_identity_domain_id, status, access_type, start_time, end_time)"
            + " VALUES (?, ?, ?, ?, ?, ?, 'READ_WRITE', now() + CAST(? AS INTERVAL), now() + CAST(? AS INTERVAL))",
            k + id, k + "ops", adminId, user, user == null ? null : k + "d1", status, start, end);
    }

    @Test
    public void impersonateesAreTheGrantsInForce() {
        jdbc.update("INSERT INTO tra_identity_domains (id, name) VALUES (?, ?)", k + "d1", k + "acme");
        jdbc.update("INSERT INTO tra_admins (id, identity_domain_id, user_name) VALUES (?, ?, ?)", k + "a1", k + "d1", k + "admin");
        // Only g1 and g2 are APPROVED with now inside their window; g3 is merely requested, g4
        // ended an hour ago and g5 starts in an hour.
        grant("g1", "APPROVED", "-1 hour", "1 hour", k + "a1", null);
        grant("g2", "APPROVED", "-1 hour", "1 hour", null, "jane");
        grant("g3", "REQUESTED", "-1 hour", "1 hour", null, "bob");
        grant("g4", "APPROVED", "-2 hour", "-1 hour", null, "bob");
        grant("g5", "APPROVED", "1 hour", "2 hour", null, "bob");

        ImpersonateeFilter central = new ImpersonateeFilter();
        // The grant stores k + "ops" in lower case, so this upper-case name still matching shows
        // the impersonator comparison ignores case; the admin user name leads to admin a1 and so
        // to g1 alone.
        central.setImpersonatorOracleUserName(k + "OPS");
        central.setImpersonateeAdminUserName(k + "admin");
        Impersonatees grants = f.getImpersonationGrantDAO().findImpersonatees(central, Projection.getDefault());
        assertEquals(1, grants.getItems().size());
        assertEquals(ImpersonationGrant.ImpersonationGrantAccessType.READ_WRITE, grants.getItems().iterator().next().getAccessType());

        ImpersonateeFilter dc = new ImpersonateeFilter();
        dc.setImpersonatorOracleUserName(k + "ops");
        // "JANE" finds g2, stored as "jane", through its domain named k + "acme".
        dc.setImpersonateeUserUserName("JANE");
        dc.setImpersonateeUserIdentityDomainName(k + "acme");
        assertEquals(k + "g2", f.getImpersonationGrantDAO().findImpersonatees(dc, Projection.getDefault()).getItems().iterator().next().getId());
        // bob has three grants in the same domain, yet none is approved and in force, so the
        // result is empty.
        dc.setImpersonateeUserUserName("bob");
        assertEquals(0, f.getImpersonationGrantDAO().findImpersonatees(dc, Projection.getDefault()).getItems().size());
    }

    @Test
    public void oldEndedDeniedAndRevokedGrantsAreCleanedUp() {
        // A grant is old once it lies more than this many hours back; with a setting of 72, old
        // becomes "-73 hour".
        long hours = MBeanHelper.getMBeanManager().getMBean(oracle.tas.rest.common.service.TasRestConfigMBean.class)
            .getCleanupImpersonationGrantOlderThanInHours();
        String old = "-" + (hours + 1) + " hour";
        // Approved grant that ended before the cutoff: deleted.
        grant("g1", "APPROVED", old, old, null, null);
        // Revoked before the cutoff: deleted.
        grant("g2", "REVOKED", old, old, null, null);
        // g3 ended only an hour ago and g4 is still in force, so both must survive.
        grant("g3", "APPROVED", old, "-1 hour", null, null);
        grant("g4", "APPROVED", old, "1 hour", null, null);
        grant("g5", "REVOKED", old, "240 hour", null, null); // revoked long ago, its planned end still ahead
        // Every prefixed row gets the old request time, while revoke_time is set only on REVOKED
        // rows; the CASE has no ELSE, so the others get NULL.
        jdbc.update("UPDATE tra_impersonation_grants SET request_time = now() + CAST(? AS INTERVAL),"
            + " revoke_time = CASE WHEN status = 'REVOKED' THEN now() + CAST(? AS INTERVAL) END WHERE id LIKE ?", old, old, k + "%");
        new ImpersonationGrantCleanupTask().doTask();
        // g5 is gone even though its end lies 240 hours ahead, so for revoked grants the old
        // revoke time decides.
        assertEquals(list(k + "g3", k + "g4"), jdbc.queryForList(
            "SELECT id FROM tra_impersonation_grants WHERE id LIKE ? ORDER BY id", String.class, k + "%"));
    }

    @Test
    public void attachmentsPastRetentionAndGracePeriodAreDeleted() {
        // a ended four months ago, b two months ago, c has no retention end.
        jdbc.update("INSERT INTO tra_attachments (id, name, retention_end_date) VALUES (?, 'a', now() - INTERVAL '4 months'),"
            + " (?, 'b', now() - INTERVAL '2 months'), (?, 'c', NULL)", k + "1", k + "2", k + "3");
        // With 3, the four-month-old row goes and the two-month-old row stays; the count is only
        // checked as at least 1 because other rows in the shared database may qualify too.
        assertTrue(f.getAttachmentDAO().cleanupExpiredAttachments(3) >= 1);
        assertEquals(list(k + "2", k + "3"), jdbc.queryForList("SELECT id FROM tra_attachments WHERE id LIKE ? ORDER BY id", String.class, k + "%"));
        // the task's default grace period is one month
        new AttachmentCleanupTask().doTask();
        // After the task, b, two months past its end, is gone as well, while c with a NULL
        // retention end is never removed.
        assertEquals(list(k + "3"), jdbc.queryForList("SELECT id FROM tra_attachments WHERE id LIKE ? ORDER BY id", String.class, k + "%"));
    }

    @Test
    public void renderingsOfOldCommunicationsAreDropped() {
        // c1 ended 40 days ago, c2 has no end and was modified 40 days ago, c3 has no end and was
        // modified 10 days ago, c4 ended 10 days ago.
        jdbc.update("INSERT INTO tra_communications (id, end_date, modified_on) VALUES (?, now() - INTERVAL '40 days', now()),"
            + " (?, NULL, now() - INTERVAL '40 days'), (?, NULL, now() - INTERVAL '10 days'), (?, now() - INTERVAL '10 days', now())",
            k + "c1", k + "c2", k + "c3", k + "c4");
        for (int i = 1; i <= 4; i++) {
            // Each communication cN gets one message mN and one log lN holding a one-byte
            // rendering, so log numbers follow communication numbers.
            jdbc.update("INSERT INTO tra_communication_messages VALUES (?, ?)", k + "m" + i, k + "c" + i);
            jdbc.update("INSERT INTO tra_communication_message_logs (id, message_id, rendered_message_raw) VALUES (?, ?, ?)",
                k + "l" + i, k + "m" + i, new byte[] { 1 });
        }
        long now = System.currentTimeMillis();
        // The cutoffs lie 30 and 20 days back; the 40-day-old rows fall before both and the
        // 10-day-old rows after both, so l1 and l2 lose their rendering.
        f.getCommunicationMessageLogDAO().cleanupMessageLogsRenderings(new Date(now - 30 * DAY), new Date(now - 20 * DAY));
        // Rows are not deleted; only rendered_message_raw is cleared, which is why the query
        // filters on IS NOT NULL.
        assertEquals(list(k + "l3", k + "l4"), jdbc.queryForList("SELECT id FROM tra_communication_message_logs"
            + " WHERE id LIKE ? AND rendered_message_raw IS NOT NULL ORDER BY id", String.class, k + "%"));
    }

    @Test
    public void mosAutoSRRequestsAreFetchedUntilProcessed() {
        jdbc.update("INSERT INTO tra_mos_autosr_requests (id) VALUES (?)", k + "r1");
        assertTrue(ids(f.getMOSAutoSRRequestDAO().fetchRequestsToCreate().getItems()).contains(k + "r1"));
        // A request holding only an id is picked up by fetchRequestsToCreate until the task has
        // run.
        new MOSAutoSRCreateTask().run(); // as BackgroundTasksExecutor runs it, under the background identity
        assertFalse(ids(f.getMOSAutoSRRequestDAO().fetchRequestsToCreate().getItems()).contains(k + "r1"));
        // The task marks the row processed with status SUCCESS, and that is what removes it from
        // the next fetch.
        assertTrue(jdbc.queryForObject("SELECT processed FROM tra_mos_autosr_requests WHERE id = ?", Boolean.class, k + "r1"));
        assertEquals("SUCCESS", jdbc.queryForObject("SELECT status FROM tra_mos_autosr_requests WHERE id = ?", String.class, k + "r1"));
    }

    private static List<String> ids(Iterable<MOSAutoSRRequest> requests) {
        List<String> l = new ArrayList<String>();
        for (MOSAutoSRRequest r : requests) {
            l.add(r.getId());
        }
        return l;
    }

    /**
     * List equality compares elements in order, so expected ids must be given in the same order as
     * the ORDER BY id queries.
     */
    private static List<String> list(String... s) {
        List<String> l = new ArrayList<String>();
        for (String x : s) {
            l.add(x);
        }
        return l;
    }
}
