/*
 * Localizes a MaintenanceForm in place from a resource bundle. Keys join the form name, an
 * optional group name, a field name and the text's property, so field x finds "f.x.displayName" at
 * form level and "f.g.x.displayName" inside group g. Only texts that are set are looked up, and a
 * set text without an entry ends the call with the bundle's MissingResourceException.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.tas.rest.model.Field;
import oracle.tas.rest.model.FieldGroup;
import oracle.tas.rest.model.MaintenanceForm;

import org.junit.Test;

/**
 * A maintenance form's texts replaced by the bundle's entries, keyed by form, group and field name.
 */
public class MaintenanceFormsHelperTest {
    /**
     * Holds exactly the keys the form in textsComeFromBundle needs; any set text without a key
     * here would make that test fail.
     */
    private static final ResourceBundle BUNDLE = new ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[][] {
                { "f.description", "Formular" }, { "f.instruction", "Ausfüllen" },
                { "f.x.displayName", "X außen" },
                { "f.g.displayName", "Gruppe" }, { "f.g.validationErrorMessage", "Gruppe ungültig" },
                { "f.g.x.displayName", "X in Gruppe" }, { "f.g.x.shortDescription", "kurz" } };
        }
    };

    /**
     * The display name equals the name, so every field has a text that must be translated.
     */
    private static Field field(String name) {
        Field f = new Field();
        f.setName(name);
        f.setDisplayName(name);
        return f;
    }

    @Test
    public void textsComeFromBundle() {
        MaintenanceForm form = new MaintenanceForm();
        form.setName("f");
        form.setDescription("form");
        form.setInstruction("fill in");
        form.setFields(Collections.singletonList(field("x")));
        FieldGroup g = new FieldGroup();
        g.setName("g");
        g.setDisplayName("group");
        g.setValidationErrorMessage("group invalid");
        Field inGroup = field("x");
        inGroup.setShortDescription("short");
        g.setFields(Arrays.asList(inGroup));
        form.setFieldGroups(Collections.singletonList(g));

        // The return value is ignored and the assertions read the same objects, so the form is
        // changed in place.
        MaintenanceFormsHelper.getLocalizedMaintenanceForm(form, BUNDLE);
        assertEquals("Formular", form.getDescription());
        assertEquals("Ausfüllen", form.getInstruction());
        assertEquals("X außen", form.getFields().iterator().next().getDisplayName());
        assertEquals("Gruppe", g.getDisplayName());
        assertEquals("Gruppe ungültig", g.getValidationErrorMessage());
        assertEquals("X in Gruppe", inGroup.getDisplayName());
        assertEquals("kurz", inGroup.getShortDescription());
        // texts that are not set need no entry
        assertNull(g.getDescription());
    }

    @Test(expected = MissingResourceException.class)
    public void textWithoutEntryFails() {
        MaintenanceForm form = new MaintenanceForm();
        form.setName("other");
        form.setDescription("form");
        // "other.description" is not in the bundle, so ResourceBundle.getString throws.
        MaintenanceFormsHelper.getLocalizedMaintenanceForm(form, BUNDLE);
    }
}
