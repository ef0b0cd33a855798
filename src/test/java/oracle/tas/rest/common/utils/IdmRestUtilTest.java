/*
 * Runs a small HTTP server in the JVM as the domain's IDM endpoint and registers its address in
 * the identity cache table. It then checks that validateUserCredentials accepts the right
 * credentials, rejects wrong ones and refuses a domain absent from the cache; the row and the
 * server are removed afterwards.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;

import com.sun.jersey.core.util.Base64;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.UUID;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.exceptions.AccessDeniedException;
import oracle.tas.rest.common.exceptions.UnAuthorizedException;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Credential checks go to the IDM REST server that the identity cache names for the domain.
 */
public class IdmRestUtilTest {

    @Test
    public void validateUserCredentialsAsksTheDomainsIdmServer() throws Exception {
        // A random suffix keeps the cache row apart from other rows and from leftovers of earlier
        // runs.
        final String domain = "idm" + UUID.randomUUID().toString().substring(0, 8);
        // Port 0 lets the system pick a free port, read back through getAddress to build the URL.
        HttpServer idm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        idm.createContext("/" + domain + "/.bulkLoad/api/v1/users", x -> {
            // Only the Basic header for jane:secret with query userLogin=jane gets 200; anything
            // else, such as a wrong password, gets 401, and -1 sends no body.
            boolean ok = ("Basic " + new String(Base64.encode("jane:secret"))).equals(x.getRequestHeaders().getFirst("Authorization"))
                && "userLogin=jane".equals(x.getRequestURI().getQuery());
            x.sendResponseHeaders(ok ? 200 : 401, -1);
            x.close();
        });
        idm.start();
        JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
        jdbc.update("INSERT INTO idm_cache_identity_domain (identity_domain_name, idm_rest_endpoint_url) VALUES (?, ?)",
            domain, "http://127.0.0.1:" + idm.getAddress().getPort());
        try {
            IdmRestUtil.getInstance().validateUserCredentials("jane", "secret", domain);
            assertEquals(UnAuthorizedException.class, failure("jane", "wrong", domain));
            // a domain the identity cache does not know cannot be checked
            assertEquals(AccessDeniedException.class, failure("jane", "secret", domain + "x"));
        } finally {
            // Inside finally so the row and the server go away even when an assertion fails.
            jdbc.update("DELETE FROM idm_cache_identity_domain WHERE identity_domain_name = ?", domain);
            idm.stop(0);
        }
    }

    /**
     * Returns the class of the RuntimeException thrown, or null on success, so each outcome fits
     * one assertEquals.
     */
    private static Class<?> failure(String user, String password, String domain) {
        try {
            IdmRestUtil.getInstance().validateUserCredentials(user, password, domain);
            return null;
        } catch (RuntimeException e) {
            return e.getClass();
        }
    }
}
