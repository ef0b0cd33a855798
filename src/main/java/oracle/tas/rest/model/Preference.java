package oracle.tas.rest.model;

import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.tas.rest.common.exceptions.InvalidArgumentException;

/**
 * A named preference value. The type is given by its name ("boolean", "string"), in any case, or
 * left out.
 */
@XmlRootElement
public class Preference {
    private String id;
    private String type;
    private String value;
    private String description;

    public Preference() {
    }

    public enum PreferenceType {
        STRING,
        BOOLEAN;

        /**
         * The type of a REST value, matched by name ignoring case: "Boolean" gives BOOLEAN. Null
         * means no type and gives null; any other name is rejected with InvalidArgumentException.
         */
        public static PreferenceType toPreferenceType(String s) {
            if (s == null) {
                return null;
            }
            try {
                return PreferenceType.valueOf(s.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                throw new InvalidArgumentException("The preference type provided ('" + s
                        + "') is not valid. Accepted (case insensitive) values are: 'string' or 'boolean'.");
            }
        }

        /**
         * The code stored in the database, the upper-case name, e.g. "BOOLEAN".
         */
        public String toDBString() {
            return name();
        }
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setType(String v) {
        this.type = v;
    }

    public String getType() {
        return type;
    }

    public void setValue(String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }

    public void setDescription(String v) {
        this.description = v;
    }

    public String getDescription() {
        return description;
    }
}
