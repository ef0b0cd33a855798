package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a list of subdivision names for jdbc input.
 */
public class TasRestSubdivisionNameListType
  extends AbstractSqlTypeValue {

  /**
   * Items of this list.
   */
  private Collection<TasRestSubdivisionNameType> items;

  /**
   * Basic constructor.
   *
   * @param items Items of this list.
   */
  public TasRestSubdivisionNameListType(
    Collection<TasRestSubdivisionNameType> items) {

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

    for (TasRestSubdivisionNameType subdivisionNameType : items) {

      // Each item builds its TAS_SUBDIVISION_NAME_T struct on this same connection.
      vals[i] = subdivisionNameType.createTypeValue(conn, sqlType, typeName);

      i++;
    }

    // The collection type name is fixed, so typeName only reaches the items, which ignore it too.
    return new ARRAY(
      ArrayDescriptor.createDescriptor("TAS_SUBDIVISION_NAME_LIST_T", conn),
      conn, vals);
  }

}
