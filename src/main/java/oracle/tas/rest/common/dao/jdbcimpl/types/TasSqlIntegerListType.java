package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.tas.dao.jpub.TasIntegerListT;

import org.springframework.jdbc.core.SqlReturnType;

/**
 * Class for reading a list of integers (TasIntegerListT)
 * from the database.
 */
public class TasSqlIntegerListType
  implements SqlReturnType {

  @Override
  public Object getTypeValue(CallableStatement callableStatement, int paramIndex, int sqlType, String typeName) throws SQLException {
    // The cast needs the Oracle driver's statement, because getORAData is not part of plain JDBC.
    OracleCallableStatement cs  = (OracleCallableStatement) callableStatement;
    // Implements Spring's SqlReturnType so that an out parameter of a stored call is read as a
    // TasIntegerListT, built by its ORAData factory.
    return cs.getORAData(paramIndex, TasIntegerListT.getORADataFactory());
  }
}
