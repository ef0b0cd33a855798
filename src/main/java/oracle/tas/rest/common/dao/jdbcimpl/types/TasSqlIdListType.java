package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.dao.jpub.TasIdListT;

import org.springframework.jdbc.core.SqlReturnType;
import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Class for reading and writing an Abstract class for
 * a list of Ids to the database.
 */
public class TasSqlIdListType
  extends AbstractSqlTypeValue
  implements SqlReturnType {

  /**
   * Items of the list.
   */
  private Collection<String> items = null;

  /**
   * Constructor for reading from an oracle package.
   */
  public TasSqlIdListType() {

    //Empty for package calls
  }

  /**
   * Constructor for writing to an oracle package.
   *
   * @param items Items of the list.
   */
  public TasSqlIdListType(Collection<String> items) {

    this.items = items;
  }

  @Override
  public Object getTypeValue(CallableStatement callableStatement,
                             int paramIndex, int sqlType, String typeName)
    throws SQLException {
    // Reading needs an OracleCallableStatement; the TasIdListT is returned as read, without a null
    // check.
    OracleCallableStatement cs =
      (OracleCallableStatement)callableStatement;

    return cs.getORAData(paramIndex, TasIdListT.getORADataFactory());
  }

  @Override
  protected Object createTypeValue(Connection connection, int sqlType,
                                   String typeName) throws SQLException {
    // Only instances built with a collection can be written. With the no-arg constructor items is
    // null and this line throws NullPointerException.
    Object[] vals = new Object[items.size()];

    int i = 0;

    for (String val : items) {

      // Ids go in as plain strings, in the collection's iteration order.
      vals[i] = val;

      i++;
    }

    // The collection type name TAS_ID_LIST_T is fixed; typeName is ignored.
    return new ARRAY(ArrayDescriptor.createDescriptor("TAS_ID_LIST_T",
                                                      connection), connection,
                     vals);
  }
}
