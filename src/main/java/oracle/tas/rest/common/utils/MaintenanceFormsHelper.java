/*
 * Replaces the translatable texts of a maintenance form, its field groups and their fields in
 * place with strings from a ResourceBundle, and returns the same form. Keys are built by joining
 * names with dots: the form name, then a group name when inside a group, then a field name, then a
 * property suffix. getLocalizedMaintenanceForm handles form and group texts and hands each field
 * collection, with its key prefix, to getLocalizedFields. A text is looked up only when it is
 * already non-null, so absent properties stay absent.
 */
package oracle.tas.rest.common.utils;

import java.util.Collection;
import java.util.ResourceBundle;

import oracle.tas.rest.model.Field;
import oracle.tas.rest.model.FieldGroup;
import oracle.tas.rest.model.MaintenanceForm;

public class MaintenanceFormsHelper {

    /**
     * These property suffixes form the last key segment and are shared by form, group and field
     * keys.
     */
    public static final String DESCRIPTION = "description";
    public static final String INSTRUCTION = "instruction";
    public static final String DISPLAY_NAME = "displayName";
    public static final String SHORT_DESCRIPTION = "shortDescription";
    public static final String VALIDATION_ERROR_MESSAGE =
        "validationErrorMessage";

    /**
     * A null form is returned as null; otherwise the form object is changed in place.
     * ResourceBundle.getString throws MissingResourceException for an absent key, so every
     * non-null text needs a matching bundle entry.
     */
    public static MaintenanceForm getLocalizedMaintenanceForm(MaintenanceForm form,
                                                              ResourceBundle bundle) {
        if (form != null) {
            String formLevelKey = form.getName();
            String formLocalizedStr = null;
            // The form's own texts use a one-segment prefix, for example "signup.description" and
            // "signup.instruction" for a form named "signup".
            if (form.getDescription() != null) {
                formLocalizedStr =
                        bundle.getString(formLevelKey + "." + DESCRIPTION);
                if (formLocalizedStr != null)
                    form.setDescription(formLocalizedStr);
            }

            if (form.getInstruction() != null) {
                formLocalizedStr =
                        bundle.getString(formLevelKey + "." + INSTRUCTION);
                if (formLocalizedStr != null)
                    form.setInstruction(formLocalizedStr);
            }

            // setting field level maintenance form properties
            Collection<Field> formFields = form.getFields();
            // Form-level fields use the form name as their prefix, so form "signup" with field
            // "phone" gives "signup.phone.displayName".
            formFields =
                    getLocalizedFields(bundle, formLevelKey, formFields);
            form.setFields(formFields);

            // setting field group level maintenance form properties
            Collection<FieldGroup> fgs = form.getFieldGroups();
            if (fgs != null) {
                for (FieldGroup fg : fgs) {
                    String localizedFGroupVal = null;
                    String fgKeyPrefix = fg.getName();
                    // Group keys insert the group name after the form name, for example
                    // "signup.contact.displayName" for group "contact".
                    String fgKey =
                        formLevelKey + '.' + fgKeyPrefix + "." + DISPLAY_NAME;
                    if (fg.getDisplayName() != null) {
                        localizedFGroupVal = bundle.getString(fgKey);
                        if (localizedFGroupVal != null)
                            fg.setDisplayName(localizedFGroupVal);
                    }
                    fgKey =
                            formLevelKey + '.' + fgKeyPrefix + "." + DESCRIPTION;
                    if (fg.getDescription() != null) {
                        localizedFGroupVal = bundle.getString(fgKey);
                        if (localizedFGroupVal != null)
                            fg.setDescription(localizedFGroupVal);
                    }
                    fgKey =
                            formLevelKey + '.' + fgKeyPrefix + "." + INSTRUCTION;
                    if (fg.getInstruction() != null) {
                        localizedFGroupVal = bundle.getString(fgKey);
                        if (localizedFGroupVal != null)
                            fg.setInstruction(localizedFGroupVal);
                    }
                    fgKey =
                            formLevelKey + '.' + fgKeyPrefix + "." + VALIDATION_ERROR_MESSAGE;
                    if (fg.getValidationErrorMessage() != null) {
                        localizedFGroupVal = bundle.getString(fgKey);
                        if (localizedFGroupVal != null) {
                            fg.setValidationErrorMessage(localizedFGroupVal);
                        }
                    }

                    // setting field level details
                    Collection<Field> fgFields = fg.getFields();
                    // Fields inside a group get the two-level prefix, so field "phone" in group
                    // "contact" reads "signup.contact.phone.shortDescription".
                    fgFields =
                            getLocalizedFields(bundle, formLevelKey + "." + fgKeyPrefix,
                                               fgFields);
                    fg.setFields(fgFields);

                }
            }
        }
        return form;
    }

    /**
     * Changes each field in the given collection and returns that same collection. A null or empty
     * collection is returned unchanged.
     */
    private static Collection<Field> getLocalizedFields(ResourceBundle bundle,
                                                        String keyPrefix,
                                                        Collection<Field> fields) {
        if (fields != null && fields.size() > 0) {
            for (Field f : fields) {
                // The field name is joined into the key by string concatenation, so a null name
                // becomes the segment "null".
                String fieldPrefix = keyPrefix + '.' + f.getName();

                String fieldKey =
                    fieldPrefix + "." + DESCRIPTION;
                String localizedFieldVal = null;
                if (f.getDescription() != null) {
                    localizedFieldVal = bundle.getString(fieldKey);
                    if (localizedFieldVal != null)
                        f.setDescription(localizedFieldVal);
                }
                fieldKey = fieldPrefix + "." + DISPLAY_NAME;
                if (f.getDisplayName() != null) {
                    localizedFieldVal = bundle.getString(fieldKey);
                    if (localizedFieldVal != null)
                        f.setDisplayName(localizedFieldVal);
                }
                fieldKey =
                        fieldPrefix + "." + SHORT_DESCRIPTION;
                if (f.getShortDescription() != null) {
                    localizedFieldVal = bundle.getString(fieldKey);
                    if (localizedFieldVal != null)
                        f.setShortDescription(localizedFieldVal);
                }
                fieldKey =
                        fieldPrefix + "." + VALIDATION_ERROR_MESSAGE;
                if (f.getValidationErrorMessage() != null) {
                    localizedFieldVal = bundle.getString(fieldKey);
                    if (localizedFieldVal != null)
                        f.setValidationErrorMessage(localizedFieldVal);
                }

            }
        }
        return fields;
    }
}
