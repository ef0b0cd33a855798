/*
 * Checks the context object that a procedure built on BaseDAOImpl.BaseProcedure passes to the
 * database. Fields set on the thread's RestUserContext, together with the server and user
 * arguments, become attributes of a TAS_REST_CONTEXT_T struct, which is read back through
 * ObjectTypeValuesTest.bind. The in-memory MBean store is set once for the class. Each test sets a
 * data source override, and tearDown clears it along with the user context so that neither leaks
 * into other tests.
 */
package oracle.tas.rest.common.dao.jdbcimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;
import oracle.tas.rest.common.dao.jdbcimpl.types.ObjectTypeValuesTest;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.utils.RestUserContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class BaseProcedureContextTest {

    /** A procedure as the DAOs declare them: its class name is the context's action. */
    static class FindUser extends BaseDAOImpl.BaseProcedure {
        SqlTypeValue context() {
            return buildContextType("srv1", "joe");
        }
    }

    @BeforeClass
    public static void config() {
        MBeanHelper.useInMemoryStore();
    }

    @After
    public void tearDown() {
        RestUserContext.getInstance().reset();
        BaseDAOImpl.overrideDataSource(null);
    }

    @Test
    public void contextCarriesTheCallersRequest() throws SQLException {
        BaseDAOImpl.overrideDataSource(new DriverManagerDataSource());
        RestUserContext ctx = RestUserContext.getInstance();
        ctx.setAppId("console");
        ctx.setUserAgent("curl");
        ctx.setServiceAdminSubscriptions(Arrays.asList("s1", "s2"));

        STRUCT s = (STRUCT) ObjectTypeValuesTest.bind(new FindUser().context());
        assertEquals("TAS_REST_CONTEXT_T", s.getSQLTypeName());
        Map<String, Object> a = s.getAttributeMap();
        // The module is the server argument with a TR: prefix, and the action is the procedure's
        // simple class name, FindUser.
        assertEquals("TR:srv1", a.get("MODULE"));
        assertEquals("FindUser", a.get("ACTION"));
        assertEquals("joe", a.get("USER_NAME"));
        assertEquals("console", a.get("APP_ID"));
        assertEquals("curl", a.get("USER_AGENT"));
        ARRAY subs = (ARRAY) a.get("SERVICE_ADMIN_SUBSCRIPTIONS");
        assertEquals("TAS_ID_LIST_T", subs.getSQLTypeName());
        assertArrayEquals(new Object[] { "s1", "s2" }, subs.getArray());
        // A field the test never set, here the accept languages, is bound as null.
        assertNull(a.get("ACCEPT_LANGUAGES"));
    }
}
