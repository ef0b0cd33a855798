// Stand-in for the Oracle JDBC driver's oracle.sql.ORADataFactory (builds a Java object from a database
// value read from a statement).
package oracle.sql;

import java.sql.SQLException;

public interface ORADataFactory {
    ORAData create(Datum d, int sqlType) throws SQLException;
}
