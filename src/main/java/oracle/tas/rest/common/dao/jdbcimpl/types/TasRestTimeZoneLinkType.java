package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a time zone link for jdbc input.
 */
public class TasRestTimeZoneLinkType
  extends AbstractSqlTypeValue {

  /**
   * Old ID.
   */
  private String tzIdOld;

  /**
   * New ID.
   */
  private String tzIdNew;

  /**
   * Basic constructor.
   *
   * @param tzIdOld Old ID.
   * @param tzIdNew New ID.
   */
  public TasRestTimeZoneLinkType(String tzIdOld, String tzIdNew) {

    this.tzIdOld = tzIdOld;
    this.tzIdNew = tzIdNew;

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

    // Old ID first, then new ID. This order must follow the attribute order of
    // TAS_TIMEZONE_LINK_T, or the link would point the other way.
    Object[] vals = new Object[]{ tzIdOld, tzIdNew };

    // The struct type name is fixed; typeName and sqlType are not used.
    return new STRUCT(
      StructDescriptor.createDescriptor("TAS_TIMEZONE_LINK_T", conn), conn,
      vals);
  }
}
