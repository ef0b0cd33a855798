/*
 * Converts a PreferenceSet model into an Oracle UPS_PREFERENCESET_T STRUCT. When the set is bound,
 * its preferences are turned into a nested UPS_PREFERENCE_LIST_T array and embedded as the fourth
 * attribute.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.model.PreferenceSet;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Represents the UPS server UPS_PREFERENCESET_T type.
 */
public class UpsRestPreferenceSetType extends AbstractSqlTypeValue {
    private PreferenceSet preferenceSet;
    
    public UpsRestPreferenceSetType(PreferenceSet preferenceSet) {
        this.preferenceSet = preferenceSet;
    }

    /**
     * Database codes for the set type; only the client code is used directly, as the default
     * below.
     */
    final static String s_ClientPrefSetType = "C";
    final static String s_SharedPrefSetType = "S";

    protected Object createTypeValue(Connection sqlConn, int sqlType, String typeName) throws SQLException {
        // Built at bind time rather than in the constructor, so later changes to the set's
        // preferences are included.
        UpsRestPreferenceListType preferences = new UpsRestPreferenceListType(preferenceSet.getPreferences());

        // Order must match UPS_PREFERENCESET_T: id, type code, description, nested preference
        // array. A null getType() sends "C"; otherwise the code comes from getDBType().
        Object[] prefSetValues = { 
                preferenceSet.getId(), 
                (preferenceSet.getType() == null ? s_ClientPrefSetType : preferenceSet.getDBType()), 
                preferenceSet.getDescription(), 
                preferences.createTypeValue(sqlConn, sqlType, typeName)
        };
        
        return new STRUCT(StructDescriptor.createDescriptor("UPS_PREFERENCESET_T", sqlConn), sqlConn, prefSetValues);
    }
    
    @Override
    public String toString() {
        return preferenceSet.toString();
    }
}
