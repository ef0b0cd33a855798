/*
 * Tests the reading DAOs for data centers, identity domains, admins, subscriptions and service
 * instances, on rows inserted with a random prefix per test instance. The domain helper inserts
 * identity domains with a chosen age, page sets limit and offset on a projection, and each test
 * then checks filter matching, case handling, paging and hasMore, and how nested objects are
 * filled. After each test, prefixed identity domain and data center rows are deleted.
 */
package oracle.tas.rest.dao.jdbcimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.dao.CreditEntitlementServiceInstanceFilter;
import oracle.tas.rest.dao.CreditServiceInstanceFilter;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.IdentityDomainFilter;
import oracle.tas.rest.dao.SubscriptionFilter;
import oracle.tas.rest.model.Admin;
import oracle.tas.rest.model.Admins;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditServiceInstance;
import oracle.tas.rest.model.DataCenters;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.IdentityDomains;
import oracle.tas.rest.model.Role;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The DAOs that the user context, filters and tasks read: data centers, identity domains, admins,
 * subscriptions and service instances, on rows inserted here.
 */
public class UserContextDAOsTest {
    private final JdbcTemplate jdbc = new JdbcTemplate(BaseDAOImpl.getDataSource());
    /**
     * Eight hex characters from a random UUID; ids, names, zones and service types get it so
     * filters match only this test's rows.
     */
    private final String k = UUID.randomUUID().toString().substring(0, 8);
    private final DAOFactory f = DAOFactory.getFactory();

    @BeforeClass
    public static void config() {
        MBeanHelper.useInMemoryStore();
    }

    @After
    public void cleanup() {
        jdbc.update("DELETE FROM tra_identity_domains WHERE id LIKE ?", k + "%");
        jdbc.update("DELETE FROM tra_data_centers WHERE id LIKE ?", k + "%");
    }

    /**
     * created_on lies ageDays days back, giving the domains a creation order; id, name and zone
     * are prefixed, and admin_user_name is always 'owner'.
     */
    private void domain(String id, String name, String status, String zone, int ageDays) {
        jdbc.update("INSERT INTO tra_identity_domains (id, name, status, customer_zone, admin_user_name, created_on)"
            + " VALUES (?, ?, ?, ?, 'owner', now() - ? * INTERVAL '1 day')", k + id, k + name, status, k + zone, ageDays);
    }

    /**
     * limit 2 with offset 2 asks for the third and fourth matches.
     */
    private static Projection page(long limit, long offset) {
        Projection p = Projection.getDefault();
        p.setLimit(limit);
        p.setOffset(offset);
        return p;
    }

    @Test
    public void dataCenters() {
        // dc1 has a URL, dc2 has none.
        jdbc.update("INSERT INTO tra_data_centers (id, name, data_center_url) VALUES (?, 'DC 1', 'http://127.0.0.1:1'), (?, 'DC 2', NULL)", k + "dc1", k + "dc2");
        // Rows are data center, service type and mode: dc1 offers JCS as TRIAL and PRODUCTION, dc2
        // only as PRODUCTION.
        jdbc.update("INSERT INTO tra_data_center_service_types VALUES (?, ?, 'TRIAL'), (?, ?, 'PRODUCTION'), (?, ?, 'PRODUCTION')",
            k + "dc1", k + "JCS", k + "dc1", k + "JCS", k + "dc2", k + "JCS");
        // The first argument picks trial support, which only dc1 has.
        assertEquals(1, f.getDataCenterDAO().findDataCenters(k + "JCS", null, Projection.getDefault()).getItems().size());
        // The second argument picks production support; both data centers match, and with limit 1
        // dc1 comes first and hasMore is true because dc2 remains.
        DataCenters prod = f.getDataCenterDAO().findDataCenters(null, k + "JCS", page(1, 0));
        assertEquals(k + "dc1", prod.getItems().iterator().next().getId());
        assertTrue(prod.getHasMore());
        // An unknown service type gives an empty list, not null.
        assertEquals(0, f.getDataCenterDAO().findDataCenters(k + "DBCS", null, Projection.getDefault()).getItems().size());
        assertEquals("http://127.0.0.1:1", f.getDataCenterDAO().findById(k + "dc1", Projection.getDefault()).getDataCenterUrl());
        // A missing id gives null.
        assertNull(f.getDataCenterDAO().findById(k + "none", Projection.getDefault()));

        // central deployment: no local data center; a data-center deployment's database names its own
        assertNull(f.getDataCenterDAO().getDataCenterId());
        // The finally block removes the row even if the assertion fails, since a leftover row
        // would change getDataCenterId for every later test.
        jdbc.update("INSERT INTO tra_local_data_center VALUES (?)", k + "dc2");
        try {
            assertEquals(k + "dc2", f.getDataCenterDAO().getDataCenterId());
        } finally {
            jdbc.update("DELETE FROM tra_local_data_center WHERE data_center_id = ?", k + "dc2");
        }
    }

    @Test
    public void identityDomainsByNameIdZoneWithPaging() {
        // d1 is the oldest and ARCHIVED, d2 is a newer ACTIVE domain with the same name, and d4 is
        // the only one in zone z2.
        domain("d1", "acme", "ARCHIVED", "z1", 3);
        domain("d2", "acme", "ACTIVE", "z1", 2);
        domain("d3", "other", "ACTIVE", "z1", 1);
        domain("d4", "other", "ACTIVE", "z2", 0);

        IdentityDomainFilter byName = new IdentityDomainFilter();
        // Upper-casing also changes the hex letters of the prefix, so a match shows name lookup
        // ignores case.
        byName.setName((k + "ACME").toUpperCase());
        assertEquals(2, f.getIdentityDomainDAO().findIdentityDomains(byName, Projection.getDefault()).getItems().size());
        // the newest ACTIVE one wins among same-named domains
        assertEquals(k + "d2", oracle.tas.rest.common.utils.RestUserContext.getIdentityDomainForAccess(k + "acme").getId());

        IdentityDomainFilter zone = new IdentityDomainFilter();
        zone.setCustomerZone(k + "z1");
        // Zone z1 holds d1, d2 and d3; the first page of two returns d1 and d2 with more to come,
        // the second returns d3 alone and hasMore false.
        IdentityDomains first = f.getIdentityDomainDAO().findIdentityDomains(zone, page(2, 0));
        assertEquals(ids(k + "d1", k + "d2"), idsOf(first.getItems()));
        assertTrue(first.getHasMore());
        IdentityDomains last = f.getIdentityDomainDAO().findIdentityDomains(zone, page(2, 2));
        assertEquals(ids(k + "d3"), idsOf(last.getItems()));
        assertFalse(last.getHasMore());

        // Filters combine: d4 is in z2, so id d4 with zone z1 matches nothing until the zone is
        // changed.
        zone.setId(k + "d4");
        assertEquals(0, f.getIdentityDomainDAO().findIdentityDomains(zone, Projection.getDefault()).getItems().size());
        zone.setCustomerZone(k + "z2");
        IdentityDomain d4 = f.getIdentityDomainDAO().findIdentityDomains(zone, Projection.getDefault()).getItems().iterator().next();
        assertEquals(IdentityDomain.IdentityDomainStatus.ACTIVE, d4.getStatus());
        // The status text maps to the enum and the admin user name comes from the helper's fixed
        // 'owner'.
        assertEquals("owner", d4.getAdminUserName());
    }

    @Test
    public void adminsWithTheirRoles() {
        domain("d1", "acme", "ACTIVE", "z1", 0);
        domain("d2", "other", "ACTIVE", "z1", 0);
        // Jane (with email) and bob are in d1; lower-case jane is in d2.
        jdbc.update("INSERT INTO tra_admins (id, identity_domain_id, user_name, email) VALUES (?, ?, 'Jane', 'jane@example.com'),"
            + " (?, ?, 'jane', NULL), (?, ?, 'bob', NULL)", k + "a1", k + "d1", k + "a2", k + "d2", k + "a3", k + "d1");
        // Columns are admin, role, scope type and scope id: a1 has admin on subscription s1 and
        // buyer on service s2, a3 has admin on service s3.
        jdbc.update("INSERT INTO tra_admin_roles VALUES (?, 'admin', 'subscription', 's1'), (?, 'buyer', 'service', 's2'),"
            + " (?, 'admin', 'service', 's3')", k + "a1", k + "a1", k + "a3");

        // "JANE" matches "Jane" in d1 only, and with no scope type both of her roles come back.
        Admins all = f.getAdminDAO().findAdmins("JANE", k + "d1", null, null, null, Projection.getDefault());
        assertEquals(1, all.getItems().size());
        Admin jane = all.getItems().iterator().next();
        assertEquals(k + "a1", jane.getId());
        assertEquals("jane@example.com", jane.getEmail());
        assertEquals(2, jane.getAssignedRoles().getItems().size());

        // The service scope type keeps only her buyer role on s2.
        Admins service = f.getAdminDAO().findAdmins("jane", k + "d1", null, null, Role.ScopeTypes.service.name(), Projection.getDefault());
        Role r = service.getItems().iterator().next().getAssignedRoles().getItems().iterator().next();
        assertEquals(Role.RoleNames.buyer, r.getRole());
        assertEquals("s2", r.getScopeResource().getScopeId());
        // bob has only a service-scoped role, so filtering on subscription drops him entirely
        // instead of returning him without roles.
        assertEquals(0, f.getAdminDAO().findAdmins("bob", k + "d1", null, null, Role.ScopeTypes.subscription.name(),
            Projection.getDefault()).getItems().size());
    }

    @Test
    public void subscriptionsAndServiceInstancesOfAnIdentityDomain() {
        domain("d1", "acme", "ACTIVE", "z1", 0);
        domain("d2", "other", "ACTIVE", "z1", 0);
        jdbc.update("INSERT INTO tra_subscriptions (id, identity_domain_id) VALUES (?, ?), (?, ?)", k + "s1", k + "d1", k + "s2", k + "d2");
        // e1 belongs to d1 with admin jane; e2 belongs to d2.
        jdbc.update("INSERT INTO tra_credit_entitlement_service_instances (id, identity_domain_id, subscription_id, service_admin_username)"
            + " VALUES (?, ?, ?, 'jane'), (?, ?, ?, NULL)", k + "e1", k + "d1", k + "s1", k + "e2", k + "d2", k + "s2");
        // c1 in d1 links to entitlement e1 and subscription s1.
        jdbc.update("INSERT INTO tra_credit_service_instances (id, identity_domain_id, subscription_id, credit_entitlement_service_instance_id,"
            + " service_admin_user_name) VALUES (?, ?, ?, ?, 'jane')", k + "c1", k + "d1", k + "s1", k + "e1");

        SubscriptionFilter sf = new SubscriptionFilter();
        sf.setIdentitydomainId(k + "d1");
        assertEquals(k + "s1", f.getSubscriptionDAO().findSubscriptions(sf, Projection.getDefault()).getItems().iterator().next().getId());

        CreditEntitlementServiceInstanceFilter ef = new CreditEntitlementServiceInstanceFilter();
        ef.setIdentityDomainId(k + "d1");
        List<CreditEntitlementServiceInstance> cesis = new ArrayList<CreditEntitlementServiceInstance>(
            f.getCreditEntitlementServiceInstanceDAO().findCreditEntitlementServiceInstances(ef, Projection.getDefault()).getItems());
        assertEquals(1, cesis.size());
        assertEquals(k + "s1", cesis.get(0).getSubscriptionId());
        assertEquals("jane", cesis.get(0).getServiceAdminUsername());

        CreditServiceInstanceFilter cf = new CreditServiceInstanceFilter();
        cf.setIdentityDomainId(k + "d1");
        // The nested entitlement, subscription and admin contact are filled from the credit
        // service instance's own columns.
        CreditServiceInstance csi = f.getCreditServiceInstanceDAO().findCreditServiceInstances(cf, Projection.getDefault()).getItems().iterator().next();
        assertEquals(k + "e1", csi.getCreditEntitlementServiceInstance().getId());
        assertEquals(k + "s1", csi.getSubscription().getId());
        assertEquals("jane", csi.getServiceAdminContact().getUserName());
        cf.setIdentityDomainId(k + "d2");
        // d2 has entitlement e2 but no credit service instance, so the result is empty.
        assertEquals(0, f.getCreditServiceInstanceDAO().findCreditServiceInstances(cf, Projection.getDefault()).getItems().size());
    }

    private static List<String> ids(String... ids) {
        List<String> l = new ArrayList<String>();
        for (String id : ids) {
            l.add(id);
        }
        return l;
    }

    private static List<String> idsOf(Iterable<IdentityDomain> domains) {
        List<String> l = new ArrayList<String>();
        for (IdentityDomain d : domains) {
            l.add(d.getId());
        }
        return l;
    }
}
