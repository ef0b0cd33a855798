package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a time zone name list for jdbc input.
 */
public class TasRestTimeZoneNameListType
  extends AbstractSqlTypeValue {

  /**
   * time zone names to be transferred to jdbc.
   */
  private Collection<TasRestTimeZoneNameType> items;

  /**
   * Basic constructor.
   *
   * @param items Items of this list.
   */
  public TasRestTimeZoneNameListType(Collection<TasRestTimeZoneNameType> items) {

    // The collection is kept by reference and read only when createTypeValue runs.
    this.items = items;
  }

  /**
   * Creates the type value for input into SQL statements.
   *  @param conn    The active JDBC connection.
   * @param sqlType The corresponding SQL type.
   * @param typeName The type name.
   * @return An object, representing the input.
   * @throws SQLException Thrown on JDBC error creating this type value.
   */
  @Override
  protected Object createTypeValue(Connection conn, int sqlType, String typeName)
    throws SQLException {

    // One slot per item, filled in the collection's iteration order; an empty collection gives an
    // empty array.
    Object[] vals = new Object[items.size()];

    int i = 0;

    for (TasRestTimeZoneNameType tzNameType : items) {

      // Each item builds its TAS_TIMEZONE_NAME_T struct on this same connection.
      vals[i] = tzNameType.createTypeValue(conn, sqlType, typeName);

      i++;
    }

    // The collection type name is fixed, so typeName only reaches the items, which ignore it too.
    return new ARRAY(
      ArrayDescriptor.createDescriptor("TAS_TIMEZONE_NAME_LIST_T", conn), conn,
      vals);
  }
}
