/*
 * Runs the itas deployment in an embedded Jetty against an IdmServer, after seeding the database
 * with a data center, four identity domains with their identity cache rows and users in IdmServer,
 * then sends real HTTP requests and checks statuses, headers and JSON bodies. start must run
 * before any test; stop shuts both servers down and deletes the domain and data center rows. Every
 * request goes through call, which sends EMAIL as the user unless a full user:password is given,
 * and parses JSON bodies into maps.
 */
package oracle.tas.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.JettyDeployment;
import oracle.tas.rest.common.utils.DataUtils;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.IdmServer;

/**
 * Real HTTP requests to the iTAS deployment (web-itas.xml in an embedded Jetty) with the IDM REST
 * stand-in answering the credential checks and the user search.
 */
public class ITasRequestPathTest {
    /**
     * An eight-character slice of a random UUID makes the data center, credential map, user and
     * domain names unique to each run, so rows from another run in the same database cannot
     * collide with these.
     */
    private static final String SFX = UUID.randomUUID().toString().substring(0, 8);
    private static final String DC = "dc" + SFX, MAP = "idm" + SFX, EMAIL = "jane" + SFX + "@example.com";
    private static final String MANY = "many" + SFX + "@example.com";
    private static final List<String> DOMAINS = Arrays.asList("a" + SFX, "b" + SFX, "c" + SFX, "d" + SFX);
    /**
     * Uses the DataSource BaseDAOImpl hands out, so the seeded rows are what the deployed service
     * reads.
     */
    private static final JdbcTemplate JDBC = new JdbcTemplate(BaseDAOImpl.getDataSource());
    private static IdmServer idm;
    private static JettyDeployment jetty;

    /**
     * One response: the status, the header fields as HttpURLConnection returns them, and the body
     * parsed into a map only when it is JSON; otherwise body stays null.
     */
    static class Answer {
        int status;
        Map<String, List<String>> headers;
        Map<String, Object> body;
    }

    @BeforeClass
    public static void start() throws Exception {
        idm = IdmServer.start(0);
        // The service account lives in IdmServer.COMMON_DOMAIN; credentials stores it under
        // MAP/svc, which each identity cache row names through credential_map MAP and
        // credential_key 'svc'.
        idm.store.addUser(IdmServer.COMMON_DOMAIN, "svc" + SFX, "svcpw");
        JettyDeployment.credentials(MAP + "/svc=svc" + SFX + ":svcpw");
        JDBC.update("INSERT INTO tra_data_centers (id, name) VALUES (?, ?)", DC, DC);
        JDBC.update("INSERT INTO tra_data_center_service_types (data_center_id, service_type, usage) VALUES (?, 'Documents', 'TRIAL')", DC);
        for (String d : DOMAINS) {
            // the password is right in the first two domains only; MANY is in all four
            if (!d.startsWith("d")) {
                // Domain c gets EMAIL with password "other", so pw fails there though the user
                // exists; domain d gets no EMAIL at all.
                idm.store.addUser(d, EMAIL, d.startsWith("c") ? "other" : "pw");
            }
            idm.store.addUser(d, MANY, "pw");
            // one IDM for all the domains, each with its own My Services URL
            JDBC.update("INSERT INTO idm_cache_identity_domain (identity_domain_name, identity_domain_id, datacenter_id," +
                " idm_rest_endpoint_url, credential_map, credential_key, myservices_base_url) VALUES (?, ?, ?, ?, ?, 'svc', ?)",
                d, d, DC, idm.getUrl(), MAP, "http://127.0.0.1:7999/" + d);
            JDBC.update("INSERT INTO tra_identity_domains (id, name, data_center_id) VALUES (?, ?, ?)", d, d, DC);
        }
        // User discovery is switched on in the DataUtils config after the deployment has started;
        // stop does not switch it off.
        jetty = JettyDeployment.start("itas");
        DataUtils.getConfig().setITasUserDiscoveryEnabled(true);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        idm.stop();
        // Domain rows are deleted before the data center row whose id they hold in data_center_id.
        for (String d : DOMAINS) {
            JDBC.update("DELETE FROM tra_identity_domains WHERE id = ?", d);
            JDBC.update("DELETE FROM idm_cache_identity_domain WHERE identity_domain_name = ?", d);
        }
        JDBC.update("DELETE FROM tra_data_centers WHERE id = ?", DC);
    }

    @Test
    public void restUserFilterChecksThePasswordWithTheDomainsIdm() throws Exception {
        String path = "/" + DOMAINS.get(0) + "/tas/api/v1/identityDomains";
        // A null password makes call send no credentials, which the filter answers with a BASIC
        // challenge for realm itas and a JSON error body.
        Answer none = call("GET", path, null);
        assertEquals(401, none.status);
        assertEquals("BASIC realm=\"itas\"", none.headers.get("WWW-Authenticate").get(0));
        assertEquals("urn:oracle:cloud:errorcode:tas:unauthorized", none.body.get("errorCode"));
        // "wrong" is sent as EMAIL:wrong, so the user exists in IdmServer but the password check
        // fails.
        assertEquals(401, call("GET", path, "wrong").status);
        // A Bearer Authorization header passed as an extra header, with no password, is also
        // refused with 401.
        assertEquals(401, call("GET", path, null, "Authorization", "Bearer abc").status);
        // passes with the user context set: the listing is of the user's identity domain
        Answer ok = call("GET", path, "pw");
        assertEquals(200, ok.status);
        // Only domain a, the one in the path, is listed, though four domains exist.
        assertEquals(Arrays.asList(DOMAINS.get(0)), names(ok));
        // the SDI callback endpoint is not behind RestUserFilter
        assertEquals(200, call("GET", "/TRASDICallbackService?wsdl", null).status);
    }

    @Test
    public void userDiscoveryListsOnlyTheDomainsWhereThePasswordIsRight() throws Exception {
        // ".unknown" in place of a domain asks for user discovery: EMAIL with pw is checked in the
        // domains, and only a and b, where pw matches, are listed; c holds another password and d
        // lacks the user.
        Answer found = call("GET", "/.unknown/tas/api/v1/identityDomains?role=DocumentsServiceUser", "pw");
        assertEquals(200, found.status);
        // Compared as sets, so the order of the listed domains does not matter.
        assertEquals(new HashSet<String>(DOMAINS.subList(0, 2)), new HashSet<String>(names(found)));
    }

    @Test
    public void userDiscoveryNeedsThePasswordOfOneDomainAndAMappedRole() throws Exception {
        String discovery = "/.unknown/tas/api/v1/identityDomains?role=";
        assertEquals(401, call("GET", discovery + "DocumentsServiceUser", "wrong").status);
        // An unknown role is refused even with the right password.
        assertEquals(401, call("GET", discovery + "NoSuchRole", "pw").status);
        // in more than three domains the listing is not narrowed, yet the password is checked
        assertEquals(401, call("GET", discovery + "DocumentsServiceUser", MANY + ":wrong").status);
        assertEquals(200, call("GET", discovery + "DocumentsServiceUser", MANY + ":pw").status);
    }

    @Test
    public void versionDocumentsWithLinksLanguageAndDiagnostics() throws Exception {
        String d = DOMAINS.get(0);
        // Accept-Language fr is expected to turn into the French locale; the
        // X-Oracle-TraDiagnostic request header makes the response carry diagnostics, which the
        // later request without that header does not get.
        Answer versions = call("GET", "/" + d + "/tas/api", "pw", "Accept-Language", "fr", "Content-Language", "fr",
            "X-Oracle-TraDiagnostic", "FINE,100");
        assertEquals(200, versions.status);
        // canonicalLink is the path alone, starting with the domain, with no scheme or host.
        assertEquals("/" + d + "/tas/api", versions.body.get("canonicalLink"));
        assertEquals("/" + d + "/tas/api/v1", ((Map<?, ?>) versions.body.get("v1")).get("canonicalLink"));
        assertEquals("Accept-Language", versions.headers.get("Vary").get(0));
        assertEquals("fr", versions.headers.get("Content-Language").get(0));
        // ValidationFilter put the accepted language in the user context's diagnostics
        assertTrue(versions.headers.get("X-Oracle-TraDiagnostic").get(0).contains("ValidationFilter.filter, locale:French"));
        Answer v1 = call("GET", "/" + d + "/tas/api/v1", "pw");
        assertEquals("/" + d + "/tas/api/v1", v1.body.get("canonicalLink"));
        assertEquals(null, v1.headers.get("X-Oracle-TraDiagnostic"));
    }

    @Test
    public void errorsComeBackAsJsonBodies() throws Exception {
        String d = "/" + DOMAINS.get(0);
        assertError(404, "urn:oracle:cloud:errorcode:tas:not-found", call("GET", d + "/tas/api/v9", "pw"));
        assertError(400, "urn:oracle:cloud:errorcode:tas:illegal-argument", call("GET", d + "/tas/api/v1/identityDomains?limit=0", "pw"));
        // Two different codes for not found: an unknown API version gives "not-found", a path
        // outside the API gives "notfound".
        assertError(404, "urn:oracle:cloud:errorcode:tas:notfound", call("GET", d + "/tas/nothing", "pw"));
        // DELETE on the version document is refused with 405 and the jersey-error code.
        assertError(405, "urn:oracle:cloud:errorcode:tas:jersey-error", call("DELETE", d + "/tas/api", "pw"));
        // a domain the identity cache does not know: the credentials cannot be checked
        assertError(403, "urn:oracle:cloud:errorcode:tas:access-denied", call("GET", "/x" + SFX + "/tas/api", "pw"));
    }

    private static void assertError(int status, String errorCode, Answer a) {
        assertEquals(status, a.status);
        // Jackson reads a small JSON number as Integer, so it equals the boxed int status.
        assertEquals(status, a.body.get("httpStatusCode"));
        assertEquals(errorCode, a.body.get("errorCode"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Answer a) {
        List<String> names = new ArrayList<String>();
        // Expects a listing body with an "items" array of objects, each with a "name".
        for (Map<String, Object> item : (List<Map<String, Object>>) a.body.get("items")) {
            names.add((String) item.get("name"));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static Answer call(String method, String path, String password, String... headers) throws Exception {
        // A password containing ':' is taken as a whole user:password pair; any other is put after
        // EMAIL, and null sends no credentials.
        HttpURLConnection c = JettyDeployment.open(method, jetty.url + path, password == null ? null : password.contains(":") ? password : EMAIL + ":" + password, headers);
        Answer a = new Answer();
        a.status = c.getResponseCode();
        a.headers = c.getHeaderFields();
        // HttpURLConnection throws from getInputStream for a status of 400 or more, so the error
        // stream is read there instead; try-with-resources closes whichever stream was opened.
        try (InputStream in = a.status < 400 ? c.getInputStream() : c.getErrorStream()) {
            // A body that is not JSON, such as the WSDL, is not read, and body stays null.
            if (c.getContentType().startsWith("application/json")) {
                a.body = new ObjectMapper().readValue(in, Map.class);
            }
        }
        return a;
    }
}
