/*
 * Implements Spring's SqlReturnType so that an out parameter of a stored call is read as a
 * TasVarchar2ListT, built by its ORAData factory.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.tas.dao.jpub.TasVarchar2ListT;

import org.springframework.jdbc.core.SqlReturnType;

/**
 * Class for reading a list of Varchar
 * from the database.
 */
public class TasSqlVarchar2ListType
  implements SqlReturnType {

  @Override
  public Object getTypeValue(CallableStatement callableStatement, int paramIndex, int sqlType, String typeName) throws SQLException {
    // The cast needs the Oracle driver's statement, because getORAData is not part of plain JDBC.
    OracleCallableStatement cs  = (OracleCallableStatement) callableStatement;
    return cs.getORAData(paramIndex, TasVarchar2ListT.getORADataFactory());
  }
}
