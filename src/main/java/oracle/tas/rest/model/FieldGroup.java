/*
 * Groups maintenance form fields under a name, display texts, an instruction and a group-level
 * validation message. Like Field, it is a plain bean without the XmlRootElement annotation.
 */
package oracle.tas.rest.model;

import java.util.Collection;

/**
 * A named group of fields of a maintenance form.
 */
public class FieldGroup {
    private String name;
    private String displayName;
    private String description;
    private String instruction;
    /**
     * Message for the group as a whole, separate from each Field's own validationErrorMessage.
     */
    private String validationErrorMessage;
    /**
     * Kept by reference, so edits to the caller's collection show up here. Null until set rather
     * than empty.
     */
    private Collection<Field> fields;

    public FieldGroup() {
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

    public void setInstruction(String v) {
        this.instruction = v;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setValidationErrorMessage(String v) {
        this.validationErrorMessage = v;
    }

    public String getValidationErrorMessage() {
        return validationErrorMessage;
    }

    public void setFields(Collection<Field> v) {
        this.fields = v;
    }

    public Collection<Field> getFields() {
        return fields;
    }
}
