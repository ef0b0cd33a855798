package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a subdivision name for jdbc input.
 */
public class TasRestSubdivisionNameType
  extends AbstractSqlTypeValue {

  /**
   * String value of subdivision.
   */
  private String subdivision_id;

  /**
   * String value of language.
   */
  private String language;

  /**
   * String value of name.
   */
  private String name;

  /**
   * Basic constructor.
   *
   * @param subdivision_id String value of subdivision.
   * @param language       String value of language.
   * @param name           String value of name.
   */
  public TasRestSubdivisionNameType(String subdivision_id, String language,
                                    String name) {
    // Values are stored as given; nothing is checked or trimmed here.
    this.subdivision_id = subdivision_id;
    this.language = language;
    this.name = name;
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

    // Values are positional and must follow the attribute order of TAS_SUBDIVISION_NAME_T:
    // subdivision id, language, name. Null fields are passed on unchanged.
    Object[] vals = new Object[]{ subdivision_id, language, name };

    // The struct type name is fixed, so the typeName argument plays no part.
    return new STRUCT(
      StructDescriptor.createDescriptor("TAS_SUBDIVISION_NAME_T", conn), conn,
      vals);
  }
}
