// Stand-in for the Oracle JDBC driver's oracle.sql.ArrayDescriptor (describes a database collection type).
// It holds only the type name it is created with.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor {
    private final String name;

    private ArrayDescriptor(String name) {
        this.name = name;
    }

    public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException {
        return new ArrayDescriptor(name);
    }

    public String getName() {
        return name;
    }
}
