package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.model.TranslationAttribute;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a Translation Attribute for jdbc input.
 */
public class TasRestTranslationAttributeType
  extends AbstractSqlTypeValue {

  /**
   * The Translation Attribute model.
   */
  private TranslationAttribute translationAttribute;

  /**
   * Basic constructor.
   *
   * @param translationAttribute Translation Attribute for jdbc input.
   */
  public TasRestTranslationAttributeType(
    TranslationAttribute translationAttribute) {

    this.translationAttribute = translationAttribute;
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

    // The order must match TRA_TRANSLATION_ATTR_T: entity type, entity id, language, attribute
    // name, attribute value.
    Object[] vals = new Object[]{ translationAttribute.getEntityType(),
                                  translationAttribute.getEntityId(),
                                  translationAttribute.getLanguage(),
                                  translationAttribute.getAttributeName(),
                                  translationAttribute.getAttributeValue() };

    return new STRUCT(
      StructDescriptor.createDescriptor("TRA_TRANSLATION_ATTR_T", conn), conn,
      vals);
  }

  /**
   * @param translatedObject object to transfer the translation attributes from
   * @param target           the target object set the translation attributes on
   * @param <T>              object type
   */
  public static <T> void transferTranslationObject(T translatedObject,
                                                   T target) {

    // Copies each non-null value of a public no-arg String getter of translatedObject to the "set"
    // method of the same name on target, for example getName to setName. A null value leaves the
    // target's field as it is.
    try {

      for (Method m : translatedObject.getClass().getMethods()) {

        if (m.getName().startsWith("get") &&
          m.getReturnType().equals(String.class) &&
          (m.getParameterTypes().length == 0)) {

          String val = (String)m.invoke(translatedObject);

          if (val != null) {

            // Every such getter with a non-null value needs a setter taking a String on target. If
            // one is missing, the NoSuchMethodException ends up as DataAccessException.
            Method setter =
              target.getClass().getMethod("set" + m.getName().substring(3),
                                          String.class);

            setter.invoke(target, val);
          }
        }
      }
    } catch (Exception e) {

      throw new DataAccessException(e);
    }
  }

  /**
   * Mapper for translations.
   */
  public static class TranslationMapper
    extends BaseRowMapperImpl {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object callerMapRow(ResultSet resultSet, int i)
      throws SQLException {

      // One attribute is built per row from the columns att_name, att_value, entity_id,
      // entity_type and language; the row index is not used.
      TranslationAttribute attribute = new TranslationAttribute();
      attribute.setAttributeName(resultSet.getString("att_name"));
      attribute.setAttributeValue(resultSet.getString("att_value"));
      attribute.setEntityId(resultSet.getString("entity_id"));
      attribute.setEntityType(resultSet.getString("entity_type"));
      attribute.setLanguage(resultSet.getString("language"));

      return attribute;
    }
  }

  /**
   * Converts a translation list to a list of class objects in the right languages.
   * It will hand back one object per entity and language.
   *
   * @param translationAttributes All attributes.
   * @param cls                   Class to return.
   * @param <T>                   Class type.
   * @return List of objects filled with translations.
   */
  public static <T> Collection<T> convertTranslationListToObjectList(
    Collection<TranslationAttribute> translationAttributes, Class<T> cls) {

    // The map is keyed by entity id and language, for example "42:de", so all attributes of one
    // entity in one language fill one object. Insertion order keeps the first-seen order.
    Map<String, T> objMap = new LinkedHashMap<>();

    try {

      RestUserContext.getInstance()
                     .logDiagnosticInfo(Level.FINE,
                                        "translation att size:" +
                                          translationAttributes.size());

      for (TranslationAttribute ta : translationAttributes) {

        // Rows with a null value are skipped before any object is made, so an entity and language
        // with only null values gives no object.
        if (ta.getAttributeValue() == null) {

          continue;
        }
        T o = objMap.get(ta.getEntityId() + ":" + ta.getLanguage());
        if (o == null) {

          // cls needs a public no-arg constructor and public setId(String) and setLanguage(String)
          // methods.
          o = cls.newInstance();

          o.getClass()
           .getMethod("setId", String.class)
           .invoke(o, ta.getEntityId());

          o.getClass()
           .getMethod("setLanguage", String.class)
           .invoke(o, ta.getLanguage());

          objMap.put(ta.getEntityId() + ":" + ta.getLanguage(), o);

          RestUserContext.getInstance()
                         .logDiagnosticInfo(Level.FINE,
                                            "adding:" + ta.getEntityId() +
                                              ":" + ta.getLanguage());
        }

        for (Method m : o.getClass().getMethods()) {

          // Only the method name is lower-cased, so the attribute name must already be lower case.
          // Every public method with a matching name is invoked with the value.
          if (m.getName().toLowerCase(Locale.US).equals("set" +
            ta.getAttributeName())) {

            RestUserContext.getInstance()
                           .logDiagnosticInfo(Level.FINE,
                                              "invoking :" + m.getName());

            m.invoke(o, ta.getAttributeValue());
          }
        }
      }

      return objMap.values();

    } catch (Exception e) {

      // Any failure, including a null input collection, is wrapped in DataAccessException.
      throw new DataAccessException(e);
    }
  }
}
