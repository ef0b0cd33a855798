/*
 * Checks model rules one by one: preference type names parsed to enum values, preference set types
 * mapped to database codes, the period DataUtils.getPeriod builds from date strings, the order
 * LanguageComparator gives languages and locales, Jackson reading JSON that carries fields the
 * model classes do not declare, and BaseDAOImpl.setPaginationInfoInPojoCollection filling the
 * wrapper collections. Each test builds its own objects and asserts on the results or on the
 * InvalidArgumentException expected.
 */
package oracle.tas.rest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.LanguageComparator;
import oracle.tas.rest.dao.MOSAutoSRRequest;
import oracle.tas.rest.dao.MOSAutoSRRequests;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

public class ModelRulesGroup3Test {

    @Test
    public void preferenceTypesParseIgnoringCaseAndRejectUnknownNames() {
        // toPreferenceType matches the name without regard to case, so "Boolean" and "boolean"
        // both give BOOLEAN, whose database string is the upper-case name.
        assertEquals(Preference.PreferenceType.BOOLEAN, Preference.PreferenceType.toPreferenceType("Boolean"));
        assertEquals("BOOLEAN", Preference.PreferenceType.toPreferenceType("boolean").toDBString());
        // A null name gives null rather than an exception, while an unknown name such as "date"
        // must throw; fail() is reached only if nothing was thrown.
        assertNull(Preference.PreferenceType.toPreferenceType(null));
        try {
            Preference.PreferenceType.toPreferenceType("date");
            fail();
        } catch (InvalidArgumentException expected) {
        }
    }

    @Test
    public void preferenceSetTypeMapsToItsDatabaseCode() {
        PreferenceSet set = new PreferenceSet();
        // setType takes the name in any case and does not check it; "global" is accepted by
        // setType, and only the later getDBType call must refuse it.
        set.setType("SHARED");
        assertEquals("S", set.getDBType());
        set.setType("client");
        assertEquals("C", set.getDBType());
        set.setType("global");
        try {
            set.getDBType();
            fail();
        } catch (InvalidArgumentException expected) {
        }
    }

    @Test
    public void notificationPeriodIsOpenWhereABoundIsMissing() {
        // The instant has a zero millisecond part; formatting it with the local date format and
        // parsing it back must give the same Date.
        Date d = new Date(1700000000000L);
        // A null end bound leaves period[1] null, so the period is open on that side.
        Date[] period = DataUtils.getPeriod(DataUtils.getLocalDateFormat().format(d), null);
        assertEquals(d, period[0]);
        assertNull(period[1]);
        try {
            // A start string the local format cannot parse is refused with
            // InvalidArgumentException.
            DataUtils.getPeriod("yesterday", null);
            fail();
        } catch (InvalidArgumentException expected) {
        }
    }

    @Test
    public void languagesAndLocalesSortByTheirDeclaredNames() {
        // "name:desc" sorts by name descending, so of French, German and Arabic the first element
        // is German; each element is a copy made by the Language copy constructor, so the copy
        // must keep the name.
        TreeSet<Object> sorted = new TreeSet<Object>(new LanguageComparator(java.util.Locale.US, "name:desc"));
        for (String n : Arrays.asList("French", "German", "Arabic")) {
            Language l = new Language();
            l.setName(n);
            sorted.add(new Language(l));
        }
        assertEquals("German", ((Language) sorted.first()).getName());

        // With a null sort spec the locales come in ascending order of native name, Deutsch before
        // English; Locale here is the model class of this package, which is why java.util.Locale
        // is written out in full.
        sorted = new TreeSet<Object>(new LanguageComparator(java.util.Locale.US, null));
        for (String n : Arrays.asList("Deutsch", "English")) {
            Locale l = new Locale();
            l.setNativeName(n);
            sorted.add(l);
        }
        assertEquals("Deutsch", ((Locale) sorted.first()).getNativeName());
    }

    @Test
    public void outsideJsonIsReadIgnoringUnknownFields() throws Exception {
        // The "v" field inside service and the "state" and "createdOn" fields of the first item
        // are read without error; the second item lacks most fields.
        String psm = "{\"items\":[{\"id\":\"db1\",\"name\":\"db1\",\"state\":\"x\",\"service\":{\"type\":\"DBCS\",\"v\":1},"
                + "\"createdOn\":0},{\"id\":\"j1\",\"service\":{\"type\":\"JCS\"}}],\"totalResults\":2}";
        PaasServiceInstances p = new ObjectMapper().readValue(psm, PaasServiceInstances.class);
        assertEquals("DBCS", p.getItems().iterator().next().getService().getType());
        // Removing the first item through the iterator shrinks what getItems returns, so the
        // collection is live and its iterator supports remove.
        Iterator<PaasServiceInstance> it = p.getItems().iterator();
        it.next();
        it.remove();
        assertEquals(1, p.getItems().size());

        // IdmUsers is generic, so a TypeReference keeps IdmUser as the item type at run time; a
        // plain class argument would leave Jackson no item type to build.
        IdmUsers<IdmUser> users = new ObjectMapper().readValue(
                "{\"items\":[{\"domainName\":\"dom1\",\"email\":\"a@b.c\"}],\"totalResults\":1}",
                new TypeReference<IdmUsers<IdmUser>>() { });
        assertEquals("dom1", users.getItems().iterator().next().getDomainName());
    }

    @Test
    public void wrappersTakeThePaginationOfTheDao() throws Exception {
        // Three rows against a limit of two: the wrapper holds two items, reports hasMore because
        // a row is left over, and keeps the offset of 4.
        Projection proj = Projection.getDefault();
        proj.setLimit(2L);
        proj.setOffset(4L);
        List<MOSAutoSRRequest> rows = new ArrayList<MOSAutoSRRequest>();
        for (int i = 0; i < 3; i++) {
            rows.add(new MOSAutoSRRequest());
        }
        // Each class needs a public no-argument constructor for newInstance; the same
        // MOSAutoSRRequest rows go into every wrapper, and for these only the absence of an
        // exception is checked.
        for (Class<?> c : new Class<?>[] { IdentityDomains.class, IdmUsers.class, Impersonatees.class, Languages.class,
                Locales.class, MetricStates.class, MetricUpTimes.class, MetricUsages.class, Notifications.class,
                Orders.class, PaasServiceInstances.class, Preferences.class, ServiceComponentSettings.class,
                ServiceRegistrations.class, Services.class, Subscriptions.class, TimeZones.class }) {
            BaseDAOImpl.setPaginationInfoInPojoCollection(c.newInstance(), rows, proj);
        }
        MOSAutoSRRequests r = BaseDAOImpl.setPaginationInfoInPojoCollection(new MOSAutoSRRequests(), rows, proj);
        assertEquals(2, r.getItems().size());
        assertTrue(r.getHasMore());
        assertEquals(Long.valueOf(4), r.getOffset());
    }
}
