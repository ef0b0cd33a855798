// Stand-in for the Oracle JDBC driver's oracle.sql.ARRAY (a database collection value). It holds the
// collection type name and the element values it is built with, in their order.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ARRAY extends Datum {
    private final String typeName;
    private final Object[] elements;

    public ARRAY(ArrayDescriptor desc, Connection conn, Object elements) throws SQLException {
        this.typeName = desc.getName();
        this.elements = (Object[]) elements;
    }

    public String getSQLTypeName() {
        return typeName;
    }

    public Object[] getArray() {
        return elements;
    }
}
