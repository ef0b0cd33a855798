/*
 * Bean for one preference of the current user, with id, type, value and description as plain
 * strings.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A preference of the current user.
 */
@XmlRootElement
public class UserPreference {
    private String id;
    /**
     * Unlike Preference, no enum or parse method goes with this type, so any string is accepted
     * and stored as given.
     */
    private String type;
    private String value;
    private String description;

    public UserPreference() {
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
