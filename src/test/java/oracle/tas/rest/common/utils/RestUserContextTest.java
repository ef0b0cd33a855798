/*
 * Checks how the shared RestUserContext singleton works out a user's admin flags, subscriptions
 * and service instances. Each test inserts rows, calls login to reset request state and set user
 * and domain, then reads the context. cleanup turns fallback off, resets the context and deletes
 * the cached rows and the domain row.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.filters.CentralLinksResponseFilter;
import oracle.tas.rest.filters.DataCenterLinksResponseFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Discovery of a user's admin flag, subscriptions and service instances: from the identity cache
 * tables (site setting idm.lookup.mode = CACHE), else from the TAS tables when discover fallback is
 * on; results are cached per user.
 */
public class RestUserContextTest {
    private final JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
    private final String k = UUID.randomUUID().toString().substring(0, 8);
    /**
     * getInstance returns one shared context, so state from one test would reach the next without
     * reset.
     */
    private final RestUserContext ctx = RestUserContext.getInstance();

    @BeforeClass
    public static void config() {
        MBeanHelper.useInMemoryStore();
    }

    @Before
    public void domain() {
        // Each test starts with CentralLinksResponseFilter constructed, and those that never
        // construct DataCenterLinksResponseFilter read GLOBAL mode.
        new CentralLinksResponseFilter();
        // The domain row names jane as admin user; every row in this file carries the random
        // prefix k to stay apart from other data.
        jdbc.update("INSERT INTO tra_identity_domains (id, name, admin_user_name) VALUES (?, ?, ?)", k + "d", k + "acme", k + "jane");
    }

    @After
    public void cleanup() throws Exception {
        // Fallback goes back off so the next test starts with it disabled.
        DataUtils.getConfig().setDiscoverFallbackEnabled(false);
        ctx.reset();
        jdbc.update("DELETE FROM idm_cache_identity_domain WHERE identity_domain_name = ?", k + "acme");
        jdbc.update("DELETE FROM idm_cache_user WHERE identity_domain_name = ?", k + "acme");
        jdbc.update("DELETE FROM idm_cache_user_role WHERE identity_domain_name = ?", k + "acme");
        jdbc.update("DELETE FROM tra_identity_domains WHERE id = ?", k + "d");
    }

    private void login(String user) {
        // reset clears the request's user and domain but not the per-user results, as the second
        // login in the cache test shows.
        ctx.reset();
        ctx.setCurrentUser(() -> user);
        ctx.setCurrentIdentityDomainName(k + "acme");
    }

    private void cachedDomain() {
        // The id is stored with a prefix before a colon; the context reports only the part after
        // it, k + "d".
        jdbc.update("INSERT INTO idm_cache_identity_domain (identity_domain_name, identity_domain_id, idm_rest_endpoint_url)"
            + " VALUES (?, ?, 'http://127.0.0.1:1')", k + "acme", "sysm:" + k + "d");
    }

    private void role(String user, boolean domainAdmin, boolean admin, String subscription, String cesi, String cim) {
        // is_service is the opposite of domainAdmin, so a domain-admin row is never a service row.
        jdbc.update("INSERT INTO idm_cache_user_role (identity_domain_name, user_name, role_name, is_domain_admin, is_admin, is_service,"
            + " subscription_id, cloud_credit_service_instance_id, cim_instance_id) VALUES (?, ?, 'r', ?, ?, ?, ?, ?, ?)",
            k + "acme", user, domainAdmin, admin, !domainAdmin, subscription, cesi, cim);
    }

    private static Collection<String> set(Collection<String> c) {
        // Compares as sets, ignoring order and duplicates, while keeping null distinct from empty.
        return c == null ? null : new HashSet<String>(c);
    }

    private static Collection<String> set(String... s) {
        return new HashSet<String>(Arrays.asList(s));
    }

    @Test
    public void globalFromIdentityCacheAndCachedPerUser() {
        cachedDomain();
        // Four rows: one domain-admin row, two admin rows for ssub:S1 with one also naming CIM1,
        // and a non-admin row for csi:E2; the prefix up to the colon is dropped, giving S1 and E2.
        role(k + "jane", true, true, null, null, null);
        role(k + "jane", false, true, "ssub:S1", null, null);
        role(k + "jane", false, true, "ssub:S1", null, "CIM1");
        role(k + "jane", false, false, null, "csi:E2", null);

        // The uppercased name still matches the lowercase rows, so user names compare regardless
        // of case.
        login((k + "JANE").toUpperCase());
        assertEquals(RestUserContext.TraMode.GLOBAL, ctx.getTraMode());
        assertTrue(ctx.isIdentityDomainAdmin());
        // S1 sits in two rows but counts once.
        assertEquals(set("S1"), set(ctx.getServiceAdminSubscriptions()));
        assertEquals(set("CIM1"), set(ctx.getAdminCreditServiceInstances()));
        assertEquals(set("E2"), set(ctx.getUserCreditEntitlementServiceInstances()));
        assertEquals(k + "d", ctx.getCurrentIdentityDomainIdNoThrow());

        // the next request of the same user is answered from the cache, another user's is not
        jdbc.update("DELETE FROM idm_cache_user_role WHERE identity_domain_name = ?", k + "acme");
        login((k + "JANE").toUpperCase());
        assertTrue(ctx.isIdentityDomainAdmin());
        // bob has no rows: not admin, and an empty rather than null subscription list because the
        // domain is cached.
        login(k + "bob");
        assertFalse(ctx.isIdentityDomainAdmin());
        assertTrue(ctx.getServiceAdminSubscriptions().isEmpty());
    }

    @Test
    public void dataCenterFromIdentityCache() {
        cachedDomain();
        // Two subscriptions of the domain, each given to a different user below; jane gets only
        // the one her own role names.
        jdbc.update("INSERT INTO tra_subscriptions (id, identity_domain_id) VALUES (?, ?), (?, ?)", k + "s1", k + "d", k + "s2", k + "d");
        jdbc.update("INSERT INTO idm_cache_user (identity_domain_name, user_name, email) VALUES (?, ?, 'j@example.com'), (?, 'other', NULL)",
            k + "acme", k + "jane", k + "acme");
        role(k + "jane", true, true, null, null, null);
        role(k + "jane", false, true, "ssub:" + k + "s1", null, null);
        role("other", false, true, "ssub:" + k + "s2", null, null);

        // From here the context runs in data-center mode.
        new DataCenterLinksResponseFilter();
        login(k + "jane");
        assertEquals(RestUserContext.TraMode.DATACENTER, ctx.getTraMode());
        assertTrue(ctx.isIdentityDomainAdmin());
        assertEquals(set(k + "s1"), set(ctx.getServiceAdminSubscriptions()));
    }

    @Test
    public void globalFromTasTablesOnlyWithFallbackOn() throws Exception {
        // the domain is not in the identity cache
        jdbc.update("INSERT INTO tra_subscriptions (id, identity_domain_id) VALUES (?, ?), (?, ?)", k + "s1", k + "d", k + "s2", k + "d");
        jdbc.update("INSERT INTO tra_credit_entitlement_service_instances (id, identity_domain_id, subscription_id, service_admin_username)"
            + " VALUES (?, ?, ?, ?)", k + "e1", k + "d", k + "s1", k + "jane");
        jdbc.update("INSERT INTO tra_credit_service_instances (id, identity_domain_id, subscription_id, credit_entitlement_service_instance_id,"
            + " service_admin_user_name) VALUES (?, ?, ?, ?, ?)", k + "c1", k + "d", k + "s1", k + "e1", k + "jane");
        jdbc.update("INSERT INTO tra_admins (id, identity_domain_id, user_name) VALUES (?, ?, ?)", k + "a1", k + "d", k + "jane");
        jdbc.update("INSERT INTO tra_admin_roles VALUES (?, 'admin', 'service', ?)", k + "a1", k + "s2");

        // The domain is not cached and fallback is off, so there is no answer at all: null, unlike
        // the empty list for a cached domain.
        login(k + "jane");
        ctx.setAppId("fallback-off");
        assertNull(ctx.getServiceAdminSubscriptions());

        // Logging in again drops the earlier request state before the fallback reads the TAS
        // tables.
        DataUtils.getConfig().setDiscoverFallbackEnabled(true);
        login(k + "jane");
        // jane is domain admin with nothing in the identity cache; s1 appears only in the credit
        // instance rows naming jane and s2 only in the tra_admin_roles row, and both are reported.
        assertTrue(ctx.isIdentityDomainAdmin());
        assertEquals(set(k + "s1", k + "s2"), set(ctx.getServiceAdminSubscriptions()));
        assertEquals(set(k + "e1"), set(ctx.getAdminCreditEntitlementServiceInstances()));
        assertEquals(set(k + "c1"), set(ctx.getAdminCreditServiceInstances()));
    }
}
