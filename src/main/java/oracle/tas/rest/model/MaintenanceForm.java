/*
 * Describes a maintenance form with a name, a description and an instruction text, plus two
 * collections of fields and field groups. The collections are held as given by their setters, and
 * the class neither copies nor validates them.
 */
package oracle.tas.rest.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A form of maintenance fields; MaintenanceFormsHelper localizes its texts by name.
 */
@XmlRootElement
public class MaintenanceForm {
    private String name;
    private String description;
    private String instruction;
    /**
     * Either collection stays null until set because no empty default is created, so callers check
     * for null before iterating.
     */
    private Collection<Field> fields;
    private Collection<FieldGroup> fieldGroups;

    public MaintenanceForm() {
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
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

    public void setFields(Collection<Field> v) {
        this.fields = v;
    }

    public Collection<Field> getFields() {
        return fields;
    }

    public void setFieldGroups(Collection<FieldGroup> v) {
        this.fieldGroups = v;
    }

    public Collection<FieldGroup> getFieldGroups() {
        return fieldGroups;
    }
}
