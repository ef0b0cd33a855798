package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a time zone for jdbc input.
 */
public class TasRestTimeZoneType
  extends AbstractSqlTypeValue {

  /**
   * ID of this time zone.
   */
  private String tzId;

  /**
   * String representation of common.
   */
  private String isCommon;

  /**
   * String of the country id of this time zone.
   */
  private String countryId;

  /**
   * Long representation of UTC raw offset.
   */
  private Long utcOffsetRaw;

  /**
   * Basic constructor.
   *
   * @param tzId         ID of this time zone.
   * @param isCommon     String representation of common.
   * @param countryId    String of the country id of this time zone.
   * @param utcOffsetRaw Long representation of UTC raw offset.
   */
  public TasRestTimeZoneType(String tzId, String isCommon, String countryId,
                             Long utcOffsetRaw) {
    // utcOffsetRaw is a boxed Long, so a null offset can be passed through to the struct.
    this.tzId = tzId;
    this.isCommon = isCommon;
    this.countryId = countryId;
    this.utcOffsetRaw = utcOffsetRaw;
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

    // The order must match TAS_TIMEZONE_T: tz id, common flag as a string, country id, raw UTC
    // offset. The three string fields can be swapped without any compile error.
    Object[] vals = new Object[]{ tzId, isCommon, countryId, utcOffsetRaw };

    // The struct type name is fixed; typeName is ignored.
    return new STRUCT(
      StructDescriptor.createDescriptor("TAS_TIMEZONE_T", conn), conn, vals);
  }
}
