/*
 * A plain bean of five strings for one maintenance form field. Unlike the page classes, it has no
 * XmlRootElement annotation.
 */
package oracle.tas.rest.model;


/**
 * One field of a maintenance form; its texts are localized by MaintenanceFormsHelper.
 */
public class Field {
    private String name;
    private String displayName;
    private String description;
    private String shortDescription;
    /**
     * Field-level message, separate from the group-level one in FieldGroup. Null until set.
     */
    private String validationErrorMessage;

    public Field() {
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(String v) {
        this.displayName = v;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDescription(String v) {
        this.description = v;
    }

    public String getDescription() {
        return description;
    }

    public void setShortDescription(String v) {
        this.shortDescription = v;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setValidationErrorMessage(String v) {
        this.validationErrorMessage = v;
    }

    public String getValidationErrorMessage() {
        return validationErrorMessage;
    }
}
