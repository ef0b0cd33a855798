/*
 * Starts three local servers and the data-center deployment once for the class. An IdmServer on a
 * free port answers the bulk load's identity calls, and a NotificationServer on port 7002 receives
 * the report. A JDK HttpServer answers as central, returning READ_WRITE, READ or no items
 * depending on the impersonator named in the query. A probe filter added to the Jersey servlet
 * copies each request's user context into seen, next to the request central last received, so the
 * tests can assert both after an HTTP call.
 */
package oracle.tas.rest.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.core.util.Base64;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestClient;
import oracle.tas.rest.common.service.tasks.BulkLoadEntryProcessor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.RestUserContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.IdmServer;
import standin.IdmStore;
import standin.NotificationServer;

/**
 * The data-center deployment (web-datacenter.xml) in an embedded Jetty with the realm "tas":
 * a CSV bulk request processed by its BulkLoadEntryProcessor against the IDM stand-in and
 * reported through the notification stand-in, and RestImpersonationFilter asking a fake central.
 */
public class DataCenterDeploymentTest {
    private static final String APP_ID = "OCLOUD9_TAS_APPID";
    private static final String NOTIFICATIONS = "http://127.0.0.1:7002";
    /**
     * Written from server threads, by the central handler under the key central and by the probe
     * filter under the key context; each test reads the entry left by its last call.
     */
    private static final Map<String, String> seen = new HashMap<String, String>();
    private static JettyDeployment jetty;
    private static IdmServer idm;
    private static NotificationServer notifications;
    private static HttpServer central;

    @BeforeClass
    public static void startDeployment() throws Exception {
        // The first entry is the app id's IDM credential; the second is the one sent to central as
        // Basic authorization.
        JettyDeployment.credentials("oracle.security.cloud9/OCLOUD9_TAS_APPID-KEY=" + APP_ID + ":idm-secret",
            "oracle.security.cloud9/ocloud9_tas_appid_in_central_csf_key=" + APP_ID + ":central-secret");
        // Matches the tra_data_centers row dc-test that the bulk test inserts; the property is
        // cleared after the class.
        System.setProperty("tas.dataCenterId", "dc-test");
        idm = IdmServer.start(0);
        try {
            // The fixed port matches NOTIFICATIONS, the address from which the bulk test reads
            // reports.
            notifications = NotificationServer.start(7002);
        } catch (BindException e) {
            notifications = null; // a notification stand-in already runs at its default address
        }
        // Port 0 binds any free port, and a backlog of 0 leaves the queue length to the system
        // default.
        central = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        central.createContext("/", x -> {
            seen.put("central", x.getRequestURI().getPath() + "?" + x.getRequestURI().getQuery() + " "
                + x.getRequestHeaders().getFirst("Authorization"));
            // Trace: for the query impersonatorOracleUserName=abc&x=1 the capture is abc. A query
            // without that parameter comes back whole and so matches neither name.
            String who = x.getRequestURI().getQuery().replaceAll(".*impersonatorOracleUserName=([^&]*).*", "$1");
            // Any other name gets an empty items list, which the filter treats as no grant, as the
            // 403 for an unknown impersonator shows.
            byte[] body = ("{\"items\":[" + ("oracle.rw".equals(who) ? "{\"accessType\":\"READ_WRITE\"}"
                : "oracle.ro".equals(who) ? "{\"accessType\":\"READ\"}" : "") + "]}").getBytes();
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        central.start();

        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        MBeanHelper.getMBeanManager().createMBean(BulkLoadProcessorMBean.class);
        // the test runs the bulk load itself, so the scheduled one stays away
        DataUtils.getConfig().setBackgroundTaskInitialDelayInSec(3600);
        // Central's URL carries the ephemeral port that the HttpServer bound.
        DataUtils.getConfig().setTasRestCentralProtocolHostPortURL("http://127.0.0.1:" + central.getAddress().getPort());
        // The /central prefix reappears in the path recorded by the handler.
        DataUtils.getConfig().setTasRestCentralRelativeURL("/central/{identityDomainName}/tas/api");
        // Identity calls made by the bulk load go to the local IdmServer.
        bulkLoad().setIdentityRestUrl(idm.getUrl());

        jetty = JettyDeployment.start("datacenter");
        // after RestImpersonationFilter, before Jersey: what the filter put in the user context
        FilterHolder probe = new FilterHolder(new Filter() {
            public void init(FilterConfig c) {
            }

            public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
                javax.servlet.ServletException {
                RestUserContext ctx = RestUserContext.getInstance();
                seen.put("context", ctx.getAppId() + " " + ctx.getUserRolesString() + " "
                    + ctx.getCurrentUserNoThrow().getName() + " " + ctx.getCurrentIdentityDomainNameNoThrow());
                chain.doFilter(req, resp);
            }

            public void destroy() {
            }
        });
        FilterMapping mapping = new FilterMapping();
        mapping.setFilterName("probe");
        // Mapped to the servlet named jersey, for REQUEST dispatches only.
        mapping.setServletName("jersey");
        mapping.setDispatcherTypes(EnumSet.of(DispatcherType.REQUEST));
        probe.setName("probe");
        // Added after start, on the running application's servlet handler.
        jetty.app.getServletHandler().addFilter(probe, mapping);
    }

    @AfterClass
    public static void stopDeployment() throws Exception {
        jetty.stop();
        idm.stop();
        central.stop(0);
        if (notifications != null) {
            notifications.stop();
        }
        System.clearProperty("tas.dataCenterId");
    }

    private static BulkLoadProcessorMBean bulkLoad() {
        return MBeanHelper.getMBeanManager().getMBean(BulkLoadProcessorMBean.class);
    }

    @Test
    public void csvBulkRequestIsProcessedAndReported() throws Exception {
        // A random domain keeps IdmServer state and database rows apart from other runs.
        String domain = "bulk" + UUID.randomUUID().toString().substring(0, 8);
        String id = UUID.randomUUID().toString();
        IdmStore store = idm.store;
        // The app id is added as a user whose secret matches its credential entry set at startup.
        store.addUser(domain, APP_ID, "idm-secret");
        IdmStore.User mgr = store.addUser(domain, "mgr", null);
        IdmStore.User old = store.addUser(domain, "old.user", null);
        store.addUser(domain, "gone.user", null);
        store.addUser(domain, "dup.user", null);
        IdmStore.User bad = store.addUser(domain, "bad.user", null);
        String reader = store.addRole(domain, "Reader").id;
        String writer = store.addRole(domain, "Writer").id;
        for (int i = 0; i < 200; i++) { // old.user's grant comes on the second page
            store.addGrant(domain, writer, "other" + i);
        }
        store.addGrant(domain, writer, old.id);
        store.addGrant(domain, writer, bad.id);

        JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
        // a domain of this deployment's data center: its requests are this deployment's
        jdbc.update("INSERT INTO tra_data_centers (id, name) VALUES ('dc-test', 'DC test') ON CONFLICT DO NOTHING");
        jdbc.update("INSERT INTO tra_identity_domains (id, name, data_center_id) VALUES (?, ?, 'dc-test')", id, domain);
        // The descriptor holds the CSV header, and each item inserted below is one data row stored
        // at item_index i + 1.
        jdbc.update("INSERT INTO tra_bulk_requests (id, content_type, descriptor, identity_domain_name, filename,"
            + " created_by, created_by_name) VALUES (?, 'text/csv', ?, ?, 'users.csv', 'ada@example.com', 'Ada')", id,
            "Operation,First Name,Last Name,Email,User Login,Role To Assign,Role To Revoke,Manager Login", domain);
        String[] rows = { "A,New,User,new.user@example.com,new.user,Reader,,mgr",
            "AM,Am,Person,am.person@example.com,am.person,Reader,,", "M,Old,Changed,old.user@example.com,old.user,,Writer,",
            "D,,,,gone.user,,,", "A,Dup,User,dup.user@example.com,dup.user,,,",
            "A,Short,Row,short.row@example.com,short.row", // trailing columns omitted
            "M,Bad,Mail,bad-mail,bad.user,,Writer," }; // a refused patch fails the row; no revoke
        for (int i = 0; i < rows.length; i++) {
            jdbc.update("INSERT INTO tra_bulk_request_items (request_id, item_index, entry_string) VALUES (?, ?, ?)",
                id, i + 1, rows[i]);
        }
        // Saved so the finally block can restore it for later users of the shared MBean.
        int batchSize = bulkLoad().getBatchSize();
        try {
            bulkLoad().setBatchSize(2); // three pages of entries
            // Runs synchronously on the test thread, which is why the scheduled run was delayed by
            // an hour at startup.
            new BulkLoadEntryProcessor().run();

            IdmStore.User created = store.findUser(domain, "new.user");
            assertEquals("User", created.lastName);
            assertTrue(hasGrant(store, reader, created.id));
            // The manager is checked through IdmServer's REST listing, using the app id's Basic
            // credentials.
            assertEquals(mgr.id, getJson(idm.getUrl() + "/" + domain + "/.bulkLoad/api/v1/users?userLogin=new.user",
                APP_ID + ":idm-secret").path("items").get(0).path("manager").path("id").getTextValue());
            assertTrue(hasGrant(store, reader, store.findUser(domain, "am.person").id));
            assertEquals("Changed", old.lastName);
            // Only old.user's Writer grant is revoked, although it sits beyond the first page;
            // other0's grant stays.
            assertTrue(!hasGrant(store, writer, old.id) && hasGrant(store, writer, "other0"));
            assertNull(store.findUser(domain, "gone.user"));
            assertEquals("Row", store.findUser(domain, "short.row").lastName);
            assertTrue(hasGrant(store, writer, bad.id));

            // Items 5 and 7 fail: dup.user already exists, and item 7's patch with the email
            // bad-mail is refused as invalid-request.
            assertEquals("[PROCESSED, PROCESSED, PROCESSED, PROCESSED, FAILED, PROCESSED, FAILED]", jdbc.queryForList(
                "SELECT status FROM tra_bulk_request_items WHERE request_id = ? ORDER BY item_index", String.class, id)
                .toString());
            Map<String, Object> failed = jdbc.queryForMap("SELECT error_code, error_message FROM tra_bulk_request_items"
                + " WHERE request_id = ? AND item_index = 5", id);
            assertEquals("urn:oracle:cloud:errorcode:idm:user-exists", failed.get("error_code"));
            assertTrue(((String) failed.get("error_message")).contains("dup.user"));
            assertEquals("urn:oracle:cloud:errorcode:idm:invalid-request", jdbc.queryForObject("SELECT error_code"
                + " FROM tra_bulk_request_items WHERE request_id = ? AND item_index = 7", String.class, id));

            // Scans every received notification; if several share the request id, the last one
            // wins.
            JsonNode report = null;
            for (JsonNode r : getJson(NOTIFICATIONS + "/received", null)) {
                if (id.equals(r.path("payload").path("requestId").getTextValue())) {
                    report = r;
                }
            }
            assertNotNull("report posted", report);
            assertEquals("BULKLOAD_REPORT_v1", report.path("notificationType").getTextValue());
            JsonNode data = report.path("payload").path("data");
            // Trace: 7 rows, 2 of them failed. The added users are new.user, am.person and
            // short.row; old.user is modified and gone.user deleted.
            assertEquals("7 2 3 1 1", data.path("totalOperations") + " " + data.path("failed") + " "
                + data.path("totalAdded") + " " + data.path("totalModified") + " " + data.path("totalDeleted"));
            // The report gives the error code with dots where the item row has colons.
            assertEquals("urn.oracle.cloud.errorcode.idm.user-exists", data.path("failures").get(0).path("errors").getTextValue());
            // The request's mail_status becomes SENT once the report is posted.
            assertEquals("SENT", jdbc.queryForObject("SELECT mail_status FROM tra_bulk_requests WHERE id = ?", String.class, id));
        } finally {
            // Runs even when an assertion fails, so the batch size never stays at 2.
            bulkLoad().setBatchSize(batchSize);
            jdbc.update("DELETE FROM tra_bulk_requests WHERE id = ?", id);
            jdbc.update("DELETE FROM tra_identity_domains WHERE id = ?", id);
        }
    }

    @Test
    public void administratorWithoutEmailGetsNullEmailAndName() throws Exception {
        String domain = "adm" + UUID.randomUUID().toString().substring(0, 8);
        JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
        // Creates a cached domain admin that has a display name but no email set.
        jdbc.update("INSERT INTO idm_cache_identity_domain (identity_domain_name) VALUES (?)", domain);
        jdbc.update("INSERT INTO idm_cache_user (identity_domain_name, user_name, display_name) VALUES (?, 'ann', 'Ann')", domain);
        jdbc.update("INSERT INTO idm_cache_user_role (identity_domain_name, user_name, role_name, is_domain_admin)"
            + " VALUES (?, 'ann', 'TenantAdminGroup', TRUE)", domain);
        try {
            // The upper-case lookup name still finds the lower-case cached user; the result lists
            // the email first and then the display name.
            assertEquals(Arrays.asList(null, "Ann"), IdmRestClient.getAdmimistratorEmail("ANN", domain));
        } finally {
            for (String t : new String[] { "idm_cache_identity_domain", "idm_cache_user", "idm_cache_user_role" }) {
                jdbc.update("DELETE FROM " + t + " WHERE identity_domain_name = ?", domain);
            }
        }
    }

    @Test
    public void impersonationFilterUsesContainerAuthenticationAndAsksCentral() throws Exception {
        String cloudUi = "OCLOUD9_CLOUDUI_APPID:cloudui-secret";
        // With no credentials, the container's authentication refuses the call with 401.
        assertEquals(401, call("GET", null, null));
        assertEquals(200, call("GET", cloudUi, null));
        // Without a real-user header, the context holds the caller's app id, its roles, and the
        // user and domain from the headers.
        assertEquals("OCLOUD9_CLOUDUI_APPID ,USER,CLOUDUI, jane dom1", seen.get("context"));

        assertEquals(200, call("GET", cloudUi, "oracle.ro"));
        // Central is asked with the impersonator, user and domain as query parameters, and with
        // Basic credentials built base64-encoded from the second startup entry.
        assertEquals("/central/dom1/tas/api/v1/impersonatees?impersonatorOracleUserName=oracle.ro"
            + "&impersonateeUserUserName=jane&impersonateeUserIdentityDomainName=dom1 Basic "
            + new String(Base64.encode(APP_ID + ":central-secret")), seen.get("central"));
        assertEquals(403, call("DELETE", cloudUi, "oracle.ro")); // a READ grant allows reading only
        assertEquals(405, call("DELETE", cloudUi, "oracle.rw")); // passes the filter; the resource has no DELETE
        // Central returns no items for this name, so the request is forbidden.
        assertEquals(403, call("GET", cloudUi, "oracle.nobody"));
    }

    /**
     * Every call sends the same user and domain headers; only the method, the credentials and the
     * real user vary.
     */
    private int call(String method, String credentials, String realUser) throws IOException {
        return JettyDeployment.status(method, jetty.url + "/dom1/tas/api", credentials, "X-Oracle-UserId", "jane",
            "X-Oracle-IdentityDomain", "dom1", "X-Oracle-RealUserId", realUser);
    }

    private static JsonNode getJson(String url, String credentials) throws IOException {
        // try-with-resources closes the stream after parsing; the notification listing is read
        // with null credentials.
        try (InputStream in = JettyDeployment.open("GET", url, credentials).getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    private static boolean hasGrant(IdmStore store, String roleId, String userId) {
        // A linear scan over every grant, looking for one with this role and user.
        for (IdmStore.Grant g : store.grants) {
            if (g.roleId.equals(roleId) && g.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
