package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a Subdivision for jdbc input.
 */
public class TasRestSubdivisionType
  extends AbstractSqlTypeValue {

  /**
   * String value of subdivision.
   */
  private String subdivision_id;

  /**
   * String value of country.
   */
  private String country_id;

  /**
   * Basic constructor.
   *
   * @param subdivision_id String value of subdivision.
   * @param country_id     String value of country.
   */
  public TasRestSubdivisionType(String subdivision_id, String country_id) {

    this.subdivision_id = subdivision_id;
    this.country_id = country_id;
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

    // Subdivision id first, then country id, following the attribute order of TAS_SUBDIVISION_T.
    // Swapping them would store each value in the other attribute.
    Object[] vals = new Object[]{ subdivision_id, country_id };

    // The struct type name is fixed; typeName and sqlType are not used.
    return new STRUCT(
      StructDescriptor.createDescriptor("TAS_SUBDIVISION_T", conn), conn, vals);
  }
}
