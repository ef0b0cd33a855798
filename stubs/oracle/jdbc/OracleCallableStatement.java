// Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleCallableStatement (a callable statement that
// reads OUT values of object and collection types through an ORADataFactory).
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface OracleCallableStatement extends CallableStatement {
    ORAData getORAData(int parameterIndex, ORADataFactory factory) throws SQLException;
}
