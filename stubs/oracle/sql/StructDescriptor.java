// Stand-in for the Oracle JDBC driver's oracle.sql.StructDescriptor (describes a database object type).
// It holds only the type name it is created with.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class StructDescriptor {
    private final String name;

    private StructDescriptor(String name) {
        this.name = name;
    }

    public static StructDescriptor createDescriptor(String name, Connection conn) throws SQLException {
        return new StructDescriptor(name);
    }

    public String getName() {
        return name;
    }
}
