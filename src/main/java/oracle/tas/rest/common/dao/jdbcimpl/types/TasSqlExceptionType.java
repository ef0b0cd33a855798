/*
 * Implements Spring's SqlReturnType so that an out parameter of a stored call is read as a TasET
 * object, built by the ORAData factory of TasET.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.tas.dao.jpub.TasET;

import org.springframework.jdbc.core.SqlReturnType;

/**
 * Class for reading TasET objects from the database.
 * Needed for read the unsuccess exceptions.
 */
public class TasSqlExceptionType
  implements SqlReturnType {

  @Override
  public Object getTypeValue(CallableStatement callableStatement,
                             int paramIndex,
                             int sqlType, String typeName)
    throws SQLException {

    // The cast needs the Oracle driver's statement; any other CallableStatement fails with a
    // ClassCastException.
    OracleCallableStatement cs =
      (OracleCallableStatement)callableStatement;

    TasET t = (TasET)cs.getORAData(paramIndex, TasET.getORADataFactory());

    if (t != null) {

      t.getSqlErrm();
    }

    return t;
  }
}
