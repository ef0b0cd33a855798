/*
 * Builds My Services end-points for an identity domain in the two deployment modes and checks both
 * the resulting URLs and the null results for unknown input. A test selects its mode only by
 * constructing CentralLinksResponseFilter or DataCenterLinksResponseFilter and discarding the
 * instance; cleanUp() clears the current filter so the next test starts without one. The central
 * test seeds the identity cache table, while the data-center test seeds tra_data_centers with a
 * data-center URL. In both modes only the scheme, host and port of the seeded URL are used as the
 * base.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import oracle.tas.common.db.TasDbManager;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.filters.LinksResponseFilter;
import oracle.tas.rest.common.model.ServiceInstanceEndPoint;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.filters.CentralLinksResponseFilter;
import oracle.tas.rest.filters.DataCenterLinksResponseFilter;
import oracle.tas.rest.model.DataCenter;
import oracle.tas.rest.model.IdentityDomain;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * My Services end-points of a domain, from the site's URL templates (schema.sql) on the base URL
 * of the identity cache (central) or of the domain's data center (data-center deployment).
 */
public class EndPointUrlHelperTest {
    private static JdbcTemplate db;
    /**
     * A nanoTime suffix keeps domain names distinct between tests and runs, and the same value
     * also serves as the data-center id.
     */
    private final String domain = "epu" + System.nanoTime();

    @BeforeClass
    public static void setUp() throws Exception {
        // EndPointUrlHelper reads its configuration through this MBean, so it must exist before
        // any test calls the helper.
        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        db = new JdbcTemplate(TasDbManager.getInstance().getDataSource());
    }

    @After
    public void cleanUp() {
        db.update("DELETE FROM idm_cache_identity_domain WHERE identity_domain_name = ?", domain);
        db.update("DELETE FROM tra_data_centers WHERE id = ?", domain);
        // Both tests rely on the constructor making a filter current, so clearing it keeps one
        // test's mode out of the next.
        LinksResponseFilter.setCurrentLinksResponseFilter(null);
    }

    private static List<String> urls(Iterable<ServiceInstanceEndPoint> eps) {
        List<String> l = new ArrayList<String>();
        for (ServiceInstanceEndPoint ep : eps) {
            // Combining type and URL into one string lets a single list comparison check both the
            // order and the content of the end-points.
            l.add(ep.getType() + " " + ep.getUrl());
        }
        return l;
    }

    @Test
    public void centralUsesCachedMyServicesBaseUrlOfIdentityLookup() {
        // The instance is discarded; constructing it is what switches the helper into central
        // mode.
        new CentralLinksResponseFilter();
        db.update("INSERT INTO idm_cache_identity_domain (identity_domain_name, myservices_base_url) VALUES (?, ?)",
                  domain, "http://127.0.0.1:7999/ignored/path");
        // Only the scheme, host and port of the cached URL are kept, so "/ignored/path" appears in
        // none of the expected URLs.
        String b = "http://127.0.0.1:7999";
        List<String> expected = new ArrayList<String>();
        expected.add("MYSERVICES_BASE " + b + "/myservices/" + domain);
        expected.add("MYSERVICES_HOME " + b + "/myservices/" + domain + "/home");
        expected.add("MYSERVICES_NOTIFICATIONS " + b + "/myservices/" + domain + "/notifications");
        expected.add("MYSERVICES_USERMANAGEMENT " + b + "/myservices/" + domain + "/users");
        expected.add("MYSERVICES_CLOUDHOME " + b + "/myservices/" + domain + "/cloudhome");
        // The permission end-point is built under /mycloud and does not contain the domain name.
        expected.add("MYSERVICES_PERMISSION " + b + "/mycloud/faces/accountAdminPermissions.jspx");
        assertEquals(expected, urls(EndPointUrlHelper.getMyServicesUrls(domain, null)));

        // the base URL is cached: later lookups no longer need the identity cache row
        db.update("DELETE FROM idm_cache_identity_domain WHERE identity_domain_name = ?", domain);
        assertEquals(b + "/myservices/" + domain + "/home", EndPointUrlHelper.getMyServicesHomeEndPoint(domain, null).getUrl());
        // The service type is appended as the serviceType query parameter of the services URL.
        ServiceInstanceEndPoint details = EndPointUrlHelper.getMyServicesServiceDetailsEndPoint(domain, null, "JaaS");
        assertEquals("SERVICEDETAILS " + b + "/myservices/" + domain + "/services?serviceType=JaaS",
                     details.getType() + " " + details.getUrl());
        assertEquals(b + "/mycloud/faces/accountAdminPermissions.jspx",
                     EndPointUrlHelper.getMyServicesPermissionEndPoint(domain, null).getUrl());
        // unknown domain: nothing resolved
        assertNull(EndPointUrlHelper.getMyServicesUrls(domain + "x", null));
    }

    @Test
    public void dataCenterUsesDataCenterUrl() {
        new DataCenterLinksResponseFilter();
        db.update("INSERT INTO tra_data_centers (id, name, data_center_url) VALUES (?, ?, ?)",
                  domain, "DC", "https://127.0.0.1:8443/tas/api");
        IdentityDomain iddom = new IdentityDomain();
        iddom.setName(domain);
        DataCenter dc = new DataCenter();
        dc.setId(domain);
        // The data center is found by its id, which must match the seeded tra_data_centers row.
        iddom.setDataCenter(dc);

        assertEquals("https://127.0.0.1:8443/myservices/" + domain,
                     EndPointUrlHelper.getMyServicesUrls(iddom).iterator().next().getUrl());
        assertEquals("https://127.0.0.1:8443/myservices/" + domain + "/cloudhome",
                     EndPointUrlHelper.getMyServicesCloudHomeEndPoint(iddom).getUrl());
        // no data center, or an unknown one: nothing resolved
        assertNull(EndPointUrlHelper.getMyServicesUrls(domain, null));
        // The second argument is a data-center id; an id with no matching row yields null as well.
        assertNull(EndPointUrlHelper.getMyServicesUrls(domain, domain + "x"));
    }

    @Test(expected = InvalidArgumentException.class)
    public void nullIdentityDomainIsRefused() {
        // The cast selects the IdentityDomain overload, since a bare null would be ambiguous.
        EndPointUrlHelper.getMyServicesUrls((IdentityDomain) null);
    }
}
