// Stand-in for the Oracle JDBC driver's oracle.sql.ORAData (a Java class that turns itself into a
// database value).
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface ORAData {
    Datum toDatum(Connection conn) throws SQLException;
}
