package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.utils.Localizable;
import oracle.tas.rest.model.Attachment;
import oracle.tas.rest.model.TranslationAttribute;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Object that "stores" a Translation Attribute List for jdbc input.
 */
public class TasRestTranslationAttributeListType
  extends AbstractSqlTypeValue {

  /**
   * Items of this list.
   */
  private Collection<TasRestTranslationAttributeType> items;

  /**
   * Basic constructor.
   *
   * @param items Items of this list.
   */
  public TasRestTranslationAttributeListType(
    Collection<TasRestTranslationAttributeType> items) {

    this.items = items;
  }

  /**
   * @param root the object whose translations are collected
   * @return A list type with the localizable attributes of root and its translations
   */
  public static TasRestTranslationAttributeListType buildTasRestTranslationAttributeListType(
    Object root) {

    // This collects the @Localizable String getters of root and of each of its translations as
    // attribute rows, skipping null values. A null root gives an empty list.
    Collection<TasRestTranslationAttributeType> atts = new ArrayList<>();

    boolean enFound = false;

    if (root != null) {

      Collection translations = null;

      try {

        translations =
          (Collection)root.getClass().getMethod("getTranslations")
                          .invoke(root);

        // When getTranslations returns null or an empty collection, nothing is collected, not even
        // root's own values.
        if ((translations != null) && (translations.size() > 0)) {

          // The collection is copied before root is added, so root's own translation collection is
          // left unchanged.
          translations = new ArrayList(translations);

          // Root goes last, so an "en" translation seen earlier makes the loop skip root's own
          // values.
          translations.add(root);

          TranslationAttribute rootAttr = new TranslationAttribute();

          // The entity type is set only for attachments; other roots get none here.
          if (root instanceof Attachment) {

            rootAttr.setEntityType("ATTACHMENT");
          }

          rootAttr.setEntityId((String)root.getClass().getMethod("getId")
                                           .invoke(root));

          for (Object o : translations) {

            // same language as root attribute
            if ((o == root) && enFound) {

              continue;
            }

            for (Method m : o.getClass().getMethods()) {

              if (m.getName().startsWith("get") &&
                m.getReturnType().equals(String.class) &&
                (m.getParameterTypes().length == 0) &&
                (m.getAnnotation(Localizable.class) != null)) {

                TranslationAttribute attr = new TranslationAttribute();

                // The attribute name is the getter name without "get", lower-cased with Locale.US
                // so the default locale has no effect. For example, getDescription gives
                // "description".
                attr.setAttributeName(m.getName()
                                       .substring(3)
                                       .toLowerCase(Locale.US));

                attr.setAttributeValue((String)m.invoke(o));

                attr.setEntityId(rootAttr.getEntityId());

                attr.setEntityType(rootAttr.getEntityType());

                // Root's own values always count as "en".
                attr.setLanguage(o ==
                                 root ? "en" : (String)o.getClass()
                                                        .getMethod("getLanguage")
                                                        .invoke(o));

                if (attr.getLanguage().equals("en")) {

                  enFound = true;
                }

                if (attr.getAttributeValue() != null) {

                  atts.add(new TasRestTranslationAttributeType(attr));
                }
              }
            }
          }
        }
      } catch (Exception e) {

        // Any reflection failure, such as a missing getId or getLanguage, or a null language, ends
        // up as InvalidArgumentException.
        throw new InvalidArgumentException(e);
      }
    }

    return new TasRestTranslationAttributeListType(atts);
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

    Object[] vals = new Object[items.size()];

    int i = 0;

    for (TasRestTranslationAttributeType type : items) {

      vals[i] = type.createTypeValue(conn, sqlType, typeName);

      i++;
    }

    return new ARRAY(
      ArrayDescriptor.createDescriptor("TRA_TRANSLATION_ATTR_LIST_T", conn),
      conn, vals);
  }
}
