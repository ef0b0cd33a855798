/*
 * Checks, without a database, the Spring SqlTypeValue and reader wrappers that carry model objects
 * to and from Oracle object types. bind runs a value's setTypeValue against a dynamic-proxy
 * PreparedStatement and keeps the object handed to setObject. returning builds a proxy
 * OracleCallableStatement whose getORAData feeds a given Datum to the caller's factory, as the
 * driver does for an OUT parameter. The tests then inspect the resulting STRUCT and ARRAY values
 * by SQL type name and attributes. They cover a communication tree, a translation list, and the
 * id, varchar2, integer and error readers.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.dao.jpub.TasET;
import oracle.tas.dao.jpub.TasIdListT;
import oracle.tas.dao.jpub.TasIntegerListT;
import oracle.tas.dao.jpub.TasVarchar2ListT;
import oracle.tas.rest.common.utils.Localizable;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.CommunicationAdditionalRecipient;
import oracle.tas.rest.model.CommunicationTarget;
import oracle.tas.rest.model.CommunicationTargets;

import org.junit.Test;
import org.springframework.jdbc.core.SqlTypeValue;

public class ObjectTypeValuesTest {

    /** The value Spring binds for the parameter: what the database procedure receives. */
    public static Object bind(SqlTypeValue v) throws SQLException {
        // The one-slot array lets the lambda record the argument, since a lambda can capture only
        // effectively final locals.
        final Object[] bound = new Object[1];
        PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(
            PreparedStatement.class.getClassLoader(), new Class<?>[] { PreparedStatement.class }, (p, m, a) -> {
                // setObject(index, value, ...) carries the value as its second argument; every
                // other method answers null.
                if (m.getName().equals("setObject")) {
                    bound[0] = a[1];
                }
                return null;
            });
        // Index 1 and Types.STRUCT are passed for every value, and only the object given to
        // setObject is kept.
        v.setTypeValue(ps, 1, Types.STRUCT, null);
        return bound[0];
    }

    /** A statement whose OUT parameter holds the given database value, read as the driver does. */
    private static OracleCallableStatement returning(Datum value) {
        // The factory passed as the second argument of getORAData(index, factory) creates the
        // typed object from value, so each reader's own factory decides the result; value may be
        // null.
        return (OracleCallableStatement) Proxy.newProxyInstance(
            OracleCallableStatement.class.getClassLoader(), new Class<?>[] { OracleCallableStatement.class },
            (p, m, a) -> m.getName().equals("getORAData") ? ((ORADataFactory) a[1]).create(value, Types.ARRAY) : null);
    }

    private static Map<String, Object> attrs(Object struct) {
        return ((STRUCT) struct).getAttributeMap();
    }

    @Test
    public void communicationWithTargetsAndRecipients() throws SQLException {
        CommunicationAdditionalRecipient r = new CommunicationAdditionalRecipient();
        r.setEmailAddress("ann@example.com");
        r.setFirstName("Ann");
        r.setTargetId("t1");
        CommunicationTarget t = new CommunicationTarget();
        t.setId("t1");
        t.setComponentName("db1");
        t.setAdditionalRecipients(Arrays.asList(r));
        CommunicationTargets targets = new CommunicationTargets();
        targets.setItems(Arrays.asList(t));
        Communication comm = new Communication();
        comm.setId("c1");
        comm.setName("Upgrade");
        comm.setTargets(targets);

        // One bind builds the whole nested tree: the communication struct holds a TARGETS array,
        // whose target structs in turn hold ADDITIONAL_RECIPIENTS arrays.
        STRUCT s = (STRUCT) bind(new TasRestCommunicationType(comm));
        assertEquals("TRA_CM_COMMUNICATION_T", s.getSQLTypeName());
        assertEquals("c1", attrs(s).get("ID"));
        assertEquals("Upgrade", attrs(s).get("NAME"));
        // ATTRS was never set on the model, and it is bound as null.
        assertNull(attrs(s).get("ATTRS"));
        ARRAY ts = (ARRAY) attrs(s).get("TARGETS");
        assertEquals("TRA_CM_TARGET_LIST_T", ts.getSQLTypeName());
        Map<String, Object> target = attrs(ts.getArray()[0]);
        assertEquals("t1", target.get("ID"));
        assertEquals("db1", target.get("COMPONENT_NAME"));
        // an additional recipient becomes a recipient enrolled on its target
        Map<String, Object> recipient = attrs(((ARRAY) target.get("ADDITIONAL_RECIPIENTS")).getArray()[0]);
        assertEquals("ann@example.com", recipient.get("EMAIL_ADDRESS"));
        assertEquals("Ann", recipient.get("FIRST_NAME"));
        // The recipient's type and default channel come out as TARGET and EMAIL, although the
        // model recipient sets neither.
        assertEquals("TARGET", recipient.get("TYPE"));
        assertEquals("EMAIL", recipient.get("DEFAULT_CHANNEL"));
        // The enrollment refers back to the target by id t1, the same value as the recipient's
        // targetId.
        assertEquals("t1", attrs(((ARRAY) recipient.get("ENROLLMENTS")).getArray()[0]).get("REF_TARGET_ID"));
    }

    /** A translatable object as the translation list reads it. */
    public static class Doc {
        private final String id, language, name, description;
        private final Collection<Doc> translations = new ArrayList<Doc>();

        Doc(String id, String language, String name, String description) {
            this.id = id;
            this.language = language;
            this.name = name;
            this.description = description;
        }

        public String getId() { return id; }
        public String getLanguage() { return language; }
        @Localizable public String getName() { return name; }
        @Localizable public String getDescription() { return description; }
        public Collection<Doc> getTranslations() { return translations; }
    }

    /**
     * Rows are collected into a set of attribute lists, so the check ignores the order the array
     * holds them in. Each element must still be a TRA_TRANSLATION_ATTR_T struct.
     */
    private static HashSet<List<Object>> translationRows(Doc root) throws SQLException {
        ARRAY a = (ARRAY) bind(TasRestTranslationAttributeListType.buildTasRestTranslationAttributeListType(root));
        assertEquals("TRA_TRANSLATION_ATTR_LIST_T", a.getSQLTypeName());
        HashSet<List<Object>> rows = new HashSet<List<Object>>();
        for (Object o : a.getArray()) {
            assertEquals("TRA_TRANSLATION_ATTR_T", ((STRUCT) o).getSQLTypeName());
            rows.add(Arrays.asList(((STRUCT) o).getAttributes()));
        }
        return rows;
    }

    @Test
    public void translationListInTypeOrder() throws SQLException {
        // The root has no language and no description; the expected rows give it language en and
        // skip its null description.
        Doc root = new Doc("d1", null, "Guide", null);
        root.getTranslations().add(new Doc(null, "fr", "Guide FR", "Notes FR"));
        // entity type, entity id, language, attribute name, value; null values are left out
        assertEquals(new HashSet<List<Object>>(Arrays.asList(
                         Arrays.<Object>asList(null, "d1", "fr", "name", "Guide FR"),
                         Arrays.<Object>asList(null, "d1", "fr", "description", "Notes FR"),
                         Arrays.<Object>asList(null, "d1", "en", "name", "Guide"))),
                     translationRows(root));
        // an English translation stands for the root's own values
        root.getTranslations().clear();
        // This English translation takes the place of the root's own name row, and its null
        // description still yields no row.
        root.getTranslations().add(new Doc(null, "en", "Guide EN", null));
        assertEquals(Collections.singleton(Arrays.<Object>asList(null, "d1", "en", "name", "Guide EN")),
                     translationRows(root));
    }

    @Test
    public void listReadersReturnWhatTheyAreHanded() throws SQLException {
        // The id list is bound as TAS_ID_LIST_T and then read back through returning, so both
        // directions are checked with the same data.
        ARRAY ids = (ARRAY) bind(new TasSqlIdListType(Arrays.asList("10", "20")));
        assertEquals("TAS_ID_LIST_T", ids.getSQLTypeName());
        TasIdListT idList = (TasIdListT) new TasSqlIdListType().getTypeValue(returning(ids), 1, Types.ARRAY, null);
        assertArrayEquals(new String[] { "10", "20" }, idList.getArray());

        // The varchar2 list is turned into its Datum directly with a null connection, so only the
        // reader is exercised.
        Datum strings = new TasVarchar2ListT(new String[] { "en", "fr_CA" }).toDatum(null);
        TasVarchar2ListT stringList =
            (TasVarchar2ListT) new TasSqlVarchar2ListType().getTypeValue(returning(strings), 1, Types.ARRAY, null);
        assertArrayEquals(new String[] { "en", "fr_CA" }, stringList.getArray());

        // The database numbers are BigDecimal, and the integer reader is expected to hand back 3
        // and 5 as Integer.
        ARRAY numbers = new ARRAY(ArrayDescriptor.createDescriptor("TAS_INTEGER_LIST_T", null), null,
                                  new Object[] { new BigDecimal(3), new BigDecimal(5) });
        TasIntegerListT intList =
            (TasIntegerListT) new TasSqlIntegerListType().getTypeValue(returning(numbers), 1, Types.ARRAY, null);
        assertArrayEquals(new Integer[] { 3, 5 }, intList.getArray());

        // TAS_E_T attributes are given in order as name, code, message and SQL error text; the
        // numeric code 20001 is read back as the string "20001".
        STRUCT error = new STRUCT(StructDescriptor.createDescriptor("TAS_E_T", null), null,
                                  new Object[] { "TAS_ENAME_X", new BigDecimal(20001), "bad", "ORA-1" });
        TasET et = (TasET) new TasSqlExceptionType().getTypeValue(returning(error), 1, Types.STRUCT, null);
        assertEquals("TAS_ENAME_X", et.getEname());
        assertEquals("20001", et.getEcode());
        assertEquals("ORA-1", et.getSqlErrm());
        // A null OUT value gives a null error object.
        assertNull(new TasSqlExceptionType().getTypeValue(returning(null), 1, Types.STRUCT, null));
    }
}
