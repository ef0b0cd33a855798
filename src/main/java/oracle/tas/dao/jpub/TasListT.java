package oracle.tas.dao.jpub;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * A value of a database collection type: sent as an ARRAY of its elements, and read back from one
 * through the factory of the concrete list class.
 */
abstract class TasListT implements ORAData, ORADataFactory {
    private final String sqlName;
    protected final Object[] elements;

    TasListT(String sqlName, Object[] elements) {
        this.sqlName = sqlName;
        this.elements = elements;
    }

    /** Builds the concrete list from the elements read. */
    protected abstract TasListT create(Object[] elements);

    @Override
    public ORAData create(Datum d, int sqlType) throws SQLException {
        return d == null ? null : create(((ARRAY) d).getArray());
    }

    @Override
    public Datum toDatum(Connection c) throws SQLException {
        return new ARRAY(ArrayDescriptor.createDescriptor(sqlName, c), c, elements);
    }

    protected static String[] strings(Object[] elements) {
        String[] a = new String[elements.length];
        for (int i = 0; i < a.length; i++) {
            a[i] = elements[i] == null ? null : elements[i].toString();
        }
        return a;
    }
}
