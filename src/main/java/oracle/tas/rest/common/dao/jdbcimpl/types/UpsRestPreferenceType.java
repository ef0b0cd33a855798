/*
 * Converts a single Preference into an Oracle UPS_PREFERENCE_T STRUCT of id, type code, value and
 * description. A UserPreference can be used by copying those four fields into a new Preference.
 * Boolean-typed values are normalised through DataUtils before binding, and invalid ones are
 * rejected. Untyped values are also tried as booleans.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.Preference;
import oracle.tas.rest.model.UserPreference;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class UpsRestPreferenceType extends AbstractSqlTypeValue {
    private Preference preference;
    
    public UpsRestPreferenceType(Preference preference) {
        this.preference = preference;
    }
    
    /**
     * Copies only id, type, value and description; the UserPreference itself is not kept.
     */
    public UpsRestPreferenceType(UserPreference userPreference) {
        preference = new Preference();
        preference.setId(userPreference.getId());
        preference.setType(userPreference.getType());
        preference.setValue(userPreference.getValue());
        preference.setDescription(userPreference.getDescription());
    }

    @Override
    protected Object createTypeValue(Connection sqlConn, int sqlType, String typeName) throws SQLException, InvalidArgumentException {
        
        // Boolean preference values are converted to their DB string form.

        Preference.PreferenceType prefType = Preference.PreferenceType.toPreferenceType(preference.getType());
        // Original value, kept for the error message and for the untyped fallback below.
        String prefValue = preference.getValue();
        
        if (prefType == Preference.PreferenceType.BOOLEAN) {
            prefValue = DataUtils.getBooleanDBStringFromRestValue(prefValue);
            // A null result from the conversion marks an unusable boolean, so the insert fails
            // before any STRUCT is created.
            if (prefValue == null) {
                throw new InvalidArgumentException("The boolean value provided ('" + preference.getValue() 
                        + "') is not valid. Accepted (case insensitive) values are: 'true' or 'false'.");
            }
        } else if (prefType == null) {
            // If there is no type specified, then the value may speak for itself as it may be a boolean as well
            prefValue = DataUtils.getBooleanDBStringFromRestValue(prefValue);
            // Untyped value that did not convert, e.g. "blue", is sent unchanged.
            if (prefValue == null) {
                prefValue = preference.getValue();
            }
        }
        
        // An unknown or missing type is sent as a null type column.
        Object[] vals = { preference.getId(), (prefType  != null ? prefType.toDBString() : null), prefValue, preference.getDescription()};
        
        return new STRUCT(StructDescriptor.createDescriptor("UPS_PREFERENCE_T", sqlConn), sqlConn, vals);
    }    

    @Override
    public String toString() {
        return preference.toString();
    }
}
