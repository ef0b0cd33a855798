package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import oracle.tas.rest.common.exceptions.InvalidArgumentException;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A set of preferences. Its type is "client" (the default when left out) or "shared", in any case.
 */
@XmlRootElement
public class PreferenceSet {
    private String id;
    private String type;
    private String description;
    private Preferences preferences;

    public PreferenceSet() {
    }

    /**
     * The database code of the type: "shared" gives "S", "client" gives "C", ignoring case. Any
     * other type is rejected with InvalidArgumentException.
     */
    @XmlTransient
    @JsonIgnore
    public String getDBType() {
        if ("client".equalsIgnoreCase(type)) {
            return "C";
        }
        if ("shared".equalsIgnoreCase(type)) {
            return "S";
        }
        throw new InvalidArgumentException("The preference set type provided ('" + type
                + "') is not valid. Accepted (case insensitive) values are: 'client' or 'shared'.");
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

    public void setDescription(String v) {
        this.description = v;
    }

    public String getDescription() {
        return description;
    }

    public void setPreferences(Preferences v) {
        this.preferences = v;
    }

    public Preferences getPreferences() {
        return preferences;
    }
}
