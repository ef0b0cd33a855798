/*
 * Exercises the customer communication background tasks by running them directly on the test
 * thread against rows seeded with JdbcTemplate. Every seeded id and name starts with the per-test
 * key k, which cleanup uses to delete them again. The sender task is checked through batch and log
 * rows and through the requests NotificationServer on port 7002 received, read back by posts().
 * The event-to-communication and recipient-sync tasks are checked through the communications and
 * recipients tables. Toggles on the TasRestConfigMBean turn on simulation, event conversion and
 * slow sync, and each is reset in a finally because the MBean outlives the test.
 */
package oracle.tas.rest.common.service.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.CommunicationMessageRendering;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.NotificationServer;

/**
 * The customer communication tasks, run as BackgroundTasksExecutor runs them, against the database
 * and the notification stand-in at the site's notification.service.url (127.0.0.1:7002).
 */
public class CommunicationTasksTest {
    private static NotificationServer notifications;
    /**
     * Uses the DAO layer's data source, so the seeded rows are in the same database the tasks
     * read.
     */
    private final JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
    /**
     * JUnit 4 creates a new instance for each test, so each test gets its own key: "cc" plus the
     * first 8 hex digits of a random UUID, for example "cc1a2b3c4d". Ids are k plus a suffix, such
     * as "cc1a2b3c4dd1".
     */
    private final String k = "cc" + UUID.randomUUID().toString().substring(0, 8);
    private TasRestConfigMBean config;

    @BeforeClass
    public static void start() throws Exception {
        MBeanHelper.useInMemoryStore();
        try {
            // On BindException, notifications stays null, so stop() leaves the server that was
            // already listening on 7002 alone.
            notifications = NotificationServer.start(7002);
        } catch (BindException e) {
            notifications = null; // a notification stand-in already runs at its default address
        }
    }

    @org.junit.Before
    public void config() {
        // Fetched before each test; the setters below change this shared config MBean.
        config = DataUtils.getConfig();
    }

    @AfterClass
    public static void stop() {
        if (notifications != null) {
            notifications.stop();
        }
    }

    @After
    public void cleanup() {
        // Recipients are matched by their own id or by their identity domain id, both of which
        // start with k.
        jdbc.update("DELETE FROM tra_communication_recipients WHERE id LIKE ? OR idm_identity_domain_id LIKE ?", k + "%", k + "%");
        jdbc.update("DELETE FROM tra_communications WHERE id LIKE ? OR name LIKE ?", k + "%", "NOTIF-" + k + "%");
        jdbc.update("DELETE FROM tra_communication_types WHERE id LIKE ?", k + "%");
        jdbc.update("DELETE FROM tra_communication_type_classes WHERE id LIKE ?", k + "%");
        jdbc.update("DELETE FROM tra_notifications WHERE id LIKE ?", k + "%");
        jdbc.update("DELETE FROM tra_identity_domains WHERE id LIKE ?", k + "%");
        jdbc.update("DELETE FROM tra_data_centers WHERE id LIKE ?", k + "%");
        // The identity cache tables are keyed by identity_domain_name, which cachedAdmin sets to k
        // plus the domain name.
        for (String t : new String[] { "idm_cache_identity_domain", "idm_cache_user", "idm_cache_user_role" }) {
            jdbc.update("DELETE FROM " + t + " WHERE identity_domain_name LIKE ?", k + "%");
        }
    }

    /** A COMMUNICATION type, a domain with subscriptions s1, s2, a communication with targets t1 (s1), t2 (s2) and message m1. */
    private void message() {
        // The type's detailed and digest notification types, CC_DETAILED and CC_DIGEST, come back
        // as notificationType in the posts and as the preview subject.
        jdbc.update("INSERT INTO tra_communication_type_classes VALUES (?, 'COMMUNICATION')", k + "cls");
        jdbc.update("INSERT INTO tra_communication_types (id, name, display_name, component_type, detailed_notification_type,"
            + " digest_notification_type, type_class_id, supported_channels) VALUES (?, ?, 'Unplanned Outage', 'TAS',"
            + " 'CC_DETAILED', 'CC_DIGEST', ?, 'EMAIL,SMS')", k + "type", k + "outage", k + "cls");
        // This data center URL is what digest posts carry as payload data url.
        jdbc.update("INSERT INTO tra_data_centers (id, name, data_center_url) VALUES (?, 'DC', 'http://127.0.0.1:1/dc')", k + "dc");
        jdbc.update("INSERT INTO tra_identity_domains (id, name, data_center_id) VALUES (?, ?, ?)", k + "d1", k + "dom", k + "dc");
        for (String s : new String[] { "s1", "s2" }) {
            jdbc.update("INSERT INTO tra_subscriptions (id, identity_domain_id, name, service_type) VALUES (?, ?, ?, 'JCS')",
                        k + s, k + "d1", s);
        }
        // The description content type 'text/html' is checked later in every post.
        jdbc.update("INSERT INTO tra_communications (id, name, type_id, start_date, end_date, subject, distribute, publish,"
            + " description_content_type) VALUES (?, 'Outage', ?, now(), now() + INTERVAL '1 hour', 'Outage', true, true,"
            + " 'text/html')", k + "c1", k + "type");
        jdbc.update("INSERT INTO tra_communication_messages (id, communication_id, type_id, subject, description, distribute,"
            + " publish) VALUES (?, ?, ?, 'Outage soon', 'Down at noon', true, true)", k + "m1", k + "c1", k + "type");
        // Targets t1 and t2 point the communication at subscriptions s1 and s2.
        jdbc.update("INSERT INTO tra_communication_targets (id, communication_id, subscription_id, component_id)"
            + " VALUES (?, ?, ?, 'c'), (?, ?, ?, 'c')", k + "t1", k + "c1", k + "s1", k + "t2", k + "c1", k + "s2");
    }

    /** A recipient of the domain with one enrollment per reference ("target:t1", "subscription:s1"). */
    private void recipient(String id, String type, String email, String sms, String brevity, String channel, String... refs) {
        jdbc.update("INSERT INTO tra_communication_recipients (id, type, idm_user_name, idm_identity_domain_id,"
            + " idm_data_center_id, first_name, email_address, sms_address) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            k + id, type, id, k + "d1", k + "dc", id, email, sms);
        for (String ref : refs) {
            // Splits "target:t1" into "target" and "t1", so the enrollment's target_id column gets
            // k+"t1"; "subscription:s1" fills subscription_id instead.
            String[] r = ref.split(":");
            jdbc.update("INSERT INTO tra_communication_recipient_enrollments (id, recipient_id, " + r[0] + "_id, channel, brevity)"
                + " VALUES (?, ?, ?, ?, ?)", k + id + ref, k + id, k + r[1], channel, brevity);
        }
    }

    /**
     * Creates batch n of message m1 with id k+"b"+n and links each listed recipient to it.
     */
    private void batch(long n, String... recipients) {
        jdbc.update("INSERT INTO tra_communication_message_batches (id, message_id, batch_number) VALUES (?, ?, ?)",
                    k + "b" + n, k + "m1", n);
        for (String r : recipients) {
            jdbc.update("INSERT INTO tra_communication_batch_recipients VALUES (?, ?)", k + "b" + n, k + r);
        }
    }

    private void send() {
        // run() is called on the test thread, so its rows and posts are in place when send()
        // returns.
        CommunicationNotificationSenderTask task = new CommunicationNotificationSenderTask();
        task.setName(CommunicationNotificationSenderTask.class.getName() + "_0");
        task.run();
    }

    /** The notification requests the stand-in received for message m1. */
    private List<JsonNode> posts() throws Exception {
        // Keeps only NOTIFICATION requests whose payload message id is k+"m1". This leaves out
        // requests of other kinds and requests from other tests that share the server.
        List<JsonNode> posts = new ArrayList<JsonNode>();
        try (InputStream in = new URL("http://127.0.0.1:7002/received").openStream()) {
            for (JsonNode r : new ObjectMapper().readTree(in)) {
                if ("NOTIFICATION".equals(r.path("kind").getTextValue())
                    && (k + "m1").equals(r.path("payload").path("data").path("message").path("id").getTextValue())) {
                    posts.add(r);
                }
            }
        }
        return posts;
    }

    private String batchRow(long n) {
        // Joins status, email_post_count and sms_post_count with spaces, for example "PROCESSED 3
        // 1".
        return jdbc.queryForObject("SELECT status || ' ' || email_post_count || ' ' || sms_post_count FROM"
            + " tra_communication_message_batches WHERE id = ?", String.class, k + "b" + n);
    }

    private List<String> logs(long n) {
        // One string per log row: recipient id, status and whether rendered_message_raw is set,
        // sorted by that string, for example k+"a1 PROCESSED true".
        return jdbc.queryForList("SELECT recipient_id || ' ' || status || ' ' || (rendered_message_raw IS NOT NULL)"
            + " FROM tra_communication_message_logs WHERE batch_id = ? ORDER BY 1", String.class, k + "b" + n);
    }

    @Test
    public void batchIsSentOnePostPerRecipientGroupAndChannel() throws Exception {
        message();
        // a1 and a2 have the same DIGEST EMAIL_SMS enrollments in s1 and s2, listed in the
        // opposite order; t1 is DETAILED, email only, through target t1 and subscription s2.
        recipient("a1", "ADMIN", "a1@example.com", "+100", "DIGEST", "EMAIL_SMS", "subscription:s1", "subscription:s2");
        recipient("a2", "ADMIN", "a2@example.com", "+200", "DIGEST", "EMAIL_SMS", "subscription:s2", "subscription:s1");
        recipient("t1", "TARGET", "t1@example.com", "+300", "DETAILED", "EMAIL", "target:t1", "subscription:s2");
        batch(1, "a1", "a2", "t1");

        send();

        // admins a1, a2 (equal enrollments stored in other orders) form one digest group: one email and one SMS post;
        // t1 gets a detailed email per instance
        List<JsonNode> posts = posts();
        assertEquals(4, posts.size());
        int digestEmail = 0, digestSms = 0, detailed = 0;
        for (JsonNode p : posts) {
            JsonNode recipients = p.path("payload").path("recipients");
            assertEquals("text/html",
                         p.path("payload").path("data").path("communication").path("description_CONTENT_TYPE").getTextValue());
            if ("CC_DIGEST".equals(p.path("notificationType").getTextValue())) {
                assertEquals(2, recipients.size());
                assertEquals("http://127.0.0.1:1/dc", p.path("payload").path("data").path("url").getTextValue());
                // The group's channel is read from its first recipient. In the SMS post that
                // recipient is a1 (+100); in the email post the second recipient is a2.
                if ("SMS".equals(recipients.get(0).path("channelType").getTextValue())) {
                    digestSms++;
                    assertEquals("+100", recipients.get(0).path("phoneNumber").getTextValue());
                } else {
                    digestEmail++;
                    assertEquals("a2@example.com", recipients.get(1).path("emailAddress").getTextValue());
                }
            } else {
                detailed++;
                assertEquals("CC_DETAILED", p.path("notificationType").getTextValue());
                assertEquals("t1@example.com", recipients.get(0).path("emailAddress").getTextValue());
                // Each detailed post names one instance; t1 reaches two, t1's subscription s1 and
                // s2, hence two posts.
                assertEquals(1, p.path("payload").path("data").path("serviceInstances").size());
            }
        }
        assertEquals(1, digestEmail);
        assertEquals(1, digestSms);
        assertEquals(2, detailed);
        // Three email posts (one digest and two detailed) and one SMS post.
        assertEquals("PROCESSED 3 1", batchRow(1));
        // ADMIN logs keep the rendering payload (CustomerCommunicationRecipientTypesForRenderings)
        assertEquals(java.util.Arrays.asList(k + "a1 PROCESSED true", k + "a2 PROCESSED true", k + "t1 PROCESSED false",
                                             k + "t1 PROCESSED false"), logs(1));
        send();
        // The second run leaves the count for m1 at four.
        assertEquals("a claimed batch is not sent again", 4, posts().size());
    }

    @Test
    public void instancesLoadedBySendersAtOnceAreCachedOnce() throws Exception {
        message();
        // Reaches the nested CacheHelper by reflection: its singleton, its getServiceInstances
        // loader, and the serviceInstancesCache field whose object serves as the lock.
        Class<?> helper = Class.forName(CommunicationNotificationSenderTask.class.getName() + "$CacheHelper");
        Method getInstance = helper.getMethod("getInstance");
        getInstance.setAccessible(true);
        final Object cache = getInstance.invoke(null);
        final Method load = helper.getMethod("getServiceInstances", Collection.class, Collection.class, Collection.class, String.class);
        load.setAccessible(true);
        Field lock = helper.getDeclaredField("serviceInstancesCache");
        lock.setAccessible(true);
        // The loader gets one subscription id, two empty collections and the message id.
        final List<String> s1 = Collections.singletonList(k + "s1"), none = Collections.<String>emptyList();
        Runnable send = () -> {
            try {
                load.invoke(cache, s1, none, none, k + "m1");
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so reflective failures are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        };
        Thread[] senders = { new Thread(send), new Thread(send) };
        synchronized (lock.get(cache)) { // both senders wait at the cache lookup, so both miss s1
            for (Thread t : senders) {
                t.start();
                // Waits until each thread is BLOCKED on the held lock before starting the next and
                // before releasing it, so both reach the lookup while the lock is held.
                while (t.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(10);
                }
            }
        }
        for (Thread t : senders) {
            t.join();
        }
        // A third load after both threads end must return exactly one instance for s1.
        assertEquals(1, ((Collection<?>) load.invoke(cache, s1, none, none, k + "m1")).size());
    }

    @Test
    public void refusedPostFailsTheBatchAndSimulationSkipsPosts() throws Exception {
        message();
        // a4 has no email address: the stand-in refuses the group's email request
        recipient("a3", "ADMIN", "a3@example.com", null, "DIGEST", "EMAIL", "subscription:s1");
        recipient("a4", "ADMIN", null, null, "DIGEST", "EMAIL", "subscription:s1");
        batch(1, "a3", "a4");
        send();
        // One email post was attempted and refused, and no SMS was sent.
        assertEquals("FAILED 1 0", batchRow(1));
        assertEquals(java.util.Arrays.asList(k + "a3 FAILED true", k + "a4 FAILED true"), logs(1));
        // The batch's status message names EMAIL_FAILED_EX.
        assertTrue(jdbc.queryForObject("SELECT status_message FROM tra_communication_message_batches WHERE id = ?",
                                       String.class, k + "b1").contains("EMAIL_FAILED_EX"));

        recipient("a5", "ADMIN", "a5@example.com", "+500", "DIGEST", "EMAIL_SMS", "subscription:s2");
        batch(2, "a5");
        // With both channels simulated, the counts below still record one email and one SMS post.
        config.setBgCommunicationSenderTaskEmailSimulationEnabled(true);
        config.setBgCommunicationSenderTaskSmsSimulationEnabled(true);
        try {
            send();
        } finally {
            config.setBgCommunicationSenderTaskEmailSimulationEnabled(false);
            config.setBgCommunicationSenderTaskSmsSimulationEnabled(false);
        }
        assertEquals("PROCESSED 1 1", batchRow(2));
        assertEquals(java.util.Arrays.asList(k + "a5 PROCESSED true"), logs(2));
        // None of m1's requests appear on the server, neither the simulated ones nor the refused
        // one from batch 1.
        assertEquals(0, posts().size());
    }

    @Test
    public void previewIsRenderedByTheNotificationService() {
        message();
        // Builds a preview from the type alone; the rendering's subject is the digest notification
        // type and its data contains the description placeholder.
        Collection<CommunicationMessageRendering> r = CommunicationNotificationSenderTask.renderPreviewFromTypeNotificationMessage(
            DAOFactory.getFactory().getCommunicationTypeDAO().findById(k + "type", null));
        CommunicationMessageRendering rendering = r.iterator().next();
        assertEquals("text/html", rendering.getContentType());
        assertEquals("CC_DIGEST", rendering.getSubject());
        assertTrue(rendering.getData(), rendering.getData().contains("<div>[MESSAGE_DESCRIPTION]</div>"));
    }

    private void event(String id, String type, String details) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        now.setNanos(now.getNanos() + 1000); // microseconds, as PostgreSQL keeps them
        // The upsert lets a second call with the same id change details and modified_on, which is
        // how the test marks an event as changed.
        jdbc.update("INSERT INTO tra_notifications (id, event_type, status, description, details, start_time, modified_on)"
            + " VALUES (?, ?, 'ACTIVE', 'Network', ?, ?, ?) ON CONFLICT (id) DO UPDATE SET details = EXCLUDED.details,"
            + " modified_on = EXCLUDED.modified_on", k + id, type, details, now, now);
        // Two entities, e1 and e2, both on s1. DO NOTHING keeps a repeated call from failing or
        // adding duplicates.
        jdbc.update("INSERT INTO tra_notification_entities VALUES (?, 'e1', ?), (?, 'e2', ?) ON CONFLICT DO NOTHING",
                    k + id, k + "s1", k + id, k + "s1");
    }

    private List<String> communicationsOf(String event) {
        // Name, subject and source of each communication that targets the event on s1, sorted.
        return jdbc.queryForList("SELECT c.name || ' ' || c.subject || ' ' || c.source FROM tra_communications c"
            + " JOIN tra_communication_targets t ON t.communication_id = c.id WHERE t.notification_id = ?"
            + " AND t.subscription_id = ? ORDER BY 1", String.class, k + event, k + "s1");
    }

    @Test
    public void tasEventsBecomeCommunications() throws Exception {
        message();
        event("n1", "BLACKOUT", "Network down");
        event("n2", "NOTIFICATION", "Newsletter");
        config.setCustomerCommunicationCreationFromTasEventsBackgroundTaskEnabled(true);
        try {
            new EventToCustomerCommunicationTask().run();
            // Each entity gets its own communication named "NOTIF-" + k + "n1-" + entity, with the
            // event's details as subject and source TAS.
            assertEquals(java.util.Arrays.asList("NOTIF-" + k + "n1-e1 Network down TAS", "NOTIF-" + k + "n1-e2 Network down TAS"),
                         communicationsOf("n1"));
            assertEquals("event type excluded by the filter", 0, communicationsOf("n2").size());

            // Same id with new details and a later modified_on, as the upsert in event() allows.
            event("n1", "BLACKOUT", "Network back");
            new EventToCustomerCommunicationTask().run();
            // each entity's communication follows the event
            assertEquals(java.util.Arrays.asList("NOTIF-" + k + "n1-e1 Network back TAS", "NOTIF-" + k + "n1-e2 Network back TAS"),
                         communicationsOf("n1"));
            // Joins every modified_on in name order; an equal string after the third run shows
            // neither communication was rewritten.
            String modified = "SELECT string_agg(modified_on::text, ' ' ORDER BY name) FROM tra_communications WHERE name LIKE ?";
            String before = jdbc.queryForObject(modified, String.class, "NOTIF-" + k + "n1-%");
            new EventToCustomerCommunicationTask().run();
            assertEquals("an unchanged event leaves its communications alone", before,
                         jdbc.queryForObject(modified, String.class, "NOTIF-" + k + "n1-%"));
        } finally {
            config.setCustomerCommunicationCreationFromTasEventsBackgroundTaskEnabled(false);
        }
    }

    private void cachedAdmin(String domain, String user, String email, boolean domainAdmin, String subscription) {
        // Inserts domain, user name twice and email; DO NOTHING keeps a user added again from
        // failing.
        jdbc.update("INSERT INTO idm_cache_user VALUES (?, ?, ?, ?) ON CONFLICT DO NOTHING", k + domain, user, user, email);
        // A domain admin gets is_domain_admin true and is_admin and is_service false, a service
        // admin the opposite. The subscription is stored as "ssub:" + k + name, or null.
        jdbc.update("INSERT INTO idm_cache_user_role (identity_domain_name, user_name, role_name, is_domain_admin, is_admin,"
            + " is_service, subscription_id) VALUES (?, ?, 'admin', ?, ?, ?, ?)", k + domain, user, domainAdmin, !domainAdmin,
            !domainAdmin, subscription == null ? null : "ssub:" + k + subscription);
    }

    private List<String> admins(String domain) {
        // One line per enrollment of each ADMIN recipient, with '-' where a recipient has no
        // enrollment.
        return jdbc.queryForList("SELECT r.idm_user_name || ' ' || r.email_address || ' ' || COALESCE(e.subscription_id, '-')"
            + " FROM tra_communication_recipients r LEFT JOIN tra_communication_recipient_enrollments e ON e.recipient_id = r.id"
            + " WHERE r.type = 'ADMIN' AND r.idm_identity_domain_id = ? ORDER BY 1", String.class, k + domain);
    }

    private void sync(String name) {
        // The task runs on the test thread and is shut down right after.
        CommunicationRecipientSyncTask task = new CommunicationRecipientSyncTask();
        task.setName(k + name);
        task.run();
        task.shutdown();
    }

    @Test
    public void recipientsFollowTheIdentityCache() throws Exception {
        message();
        cachedAdmin("dom", "alice", "alice@example.com", true, null);
        cachedAdmin("dom", "bob", "bob@example.com", false, "s2");
        // The cache names the domain k+"dom", which matches the tra_identity_domains row of that
        // name with id k+"d1". That id is listed before the sync and, as checked below, not after.
        assertTrue(DAOFactory.getFactory().getCommunicationRecipientDAO().syncIdmUsers().contains(k + "d1"));
        sync("sync1");
        // Alice, a domain admin, is enrolled in both subscriptions; bob only in s2, the
        // subscription of his role.
        assertEquals(java.util.Arrays.asList("alice alice@example.com " + k + "s1", "alice alice@example.com " + k + "s2",
                                             "bob bob@example.com " + k + "s2"), admins("d1"));
        assertFalse(DAOFactory.getFactory().getCommunicationRecipientDAO().syncIdmUsers().contains(k + "d1"));

        // Bob loses his role and alice's email changes; after the next sync bob is gone and
        // alice's rows carry the new address.
        jdbc.update("DELETE FROM idm_cache_user_role WHERE identity_domain_name = ? AND user_name = 'bob'", k + "dom");
        jdbc.update("UPDATE idm_cache_user SET email = 'alice@new.example.com' WHERE identity_domain_name = ?", k + "dom");
        sync("sync2");
        assertEquals(java.util.Arrays.asList("alice alice@new.example.com " + k + "s1",
                                             "alice alice@new.example.com " + k + "s2"), admins("d1"));

        // slow path: every identity domain, 50 a page; the last one created is on the last page
        for (int i = 0; i < 51; i++) {
            // Domains x0 to x49 fill the first page and x50 falls on the second. These domains
            // have no data center.
            jdbc.update("INSERT INTO tra_identity_domains (id, name) VALUES (?, ?)", k + "x" + i, k + "x" + i);
        }
        cachedAdmin("x50", "carol", "carol@example.com", true, null);
        config.setBgCommunicationRecipientSlowSyncEnabled(true);
        try {
            sync("sync3");
        } finally {
            config.setBgCommunicationRecipientSlowSyncEnabled(false);
        }
        // Domain x50 has no subscriptions, so carol is synced with no enrollment and the left join
        // shows '-'.
        assertEquals(java.util.Arrays.asList("carol carol@example.com -"), admins("x50"));
    }
}
