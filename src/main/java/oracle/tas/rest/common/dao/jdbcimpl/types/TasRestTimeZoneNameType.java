package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" one time zone name for jdbc input.
 */
public class TasRestTimeZoneNameType
  extends AbstractSqlTypeValue {

  /**
   * Lang of time zone.
   */
  private String language;

  /**
   * ID of time zone.
   */
  private String tzId;

  /**
   * Common name of time zone.
   */
  private String commonName;

  /**
   * ShortGeneralName of time zone.
   */
  private String shortGeneralName;

  /**
   * ShortStandardName of time zone.
   */
  private String shortStandardName;

  /**
   * ShortDaylightName of time zone.
   */
  private String shortDaylightName;

  /**
   * LongGeneralName of time zone.
   */
  private String longGeneralName;

  /**
   * LongStandardName of time zone.
   */
  private String longStandardName;

  /**
   * LongDaylightName of time zone.
   */
  private String longDaylightName;

  /**
   * Basic constructor.
   *
   * @param language         lang of time zone.
   * @param tzId             ID of time zone.
   * @param commonName       common name of time zone.
   * @param shortGeneralName shortGeneralName of time zone.
   * @param shortStandardName shortStandardName of time zone.
   * @param shortDaylightName shortDaylightName of time zone.
   * @param longGeneralName longGeneralName of time zone.
   * @param longStandardName longStandardName of time zone.
   * @param longDaylightName longDaylightName of time zone.
   */
  public TasRestTimeZoneNameType(String language, String tzId,
                                 String commonName, String shortGeneralName,
                                 String shortStandardName,
                                 String shortDaylightName,
                                 String longGeneralName,
                                 String longStandardName,
                                 String longDaylightName) {

    // All nine values are kept as given, and any of them may be null; nothing is validated here.
    this.language = language;
    this.tzId = tzId;
    this.commonName = commonName;
    this.shortGeneralName = shortGeneralName;
    this.shortStandardName = shortStandardName;
    this.shortDaylightName = shortDaylightName;
    this.longGeneralName = longGeneralName;
    this.longStandardName = longStandardName;
    this.longDaylightName = longDaylightName;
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

    // These are positional values for TAS_TIMEZONE_NAME_T: language, tz id and common name, then
    // the three short names and the three long names, each ordered general, standard, daylight.
    // Adding or moving a field here must follow the attribute order of the SQL type. The
    // constructor takes nine strings, so a mix-up still compiles and only shows in the stored
    // data.
    Object[] vals = new Object[]{ language, tzId, commonName,
                                  shortGeneralName,
                                  shortStandardName,
                                  shortDaylightName,
                                  longGeneralName,
                                  longStandardName,
                                  longDaylightName };

    // The struct type name is fixed; the typeName argument is ignored.
    return new STRUCT(
      StructDescriptor.createDescriptor("TAS_TIMEZONE_NAME_T", conn), conn,
      vals);
  }
}
