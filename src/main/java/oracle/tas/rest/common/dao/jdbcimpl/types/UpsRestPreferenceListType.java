/*
 * Converts a Preferences model into an Oracle UPS_PREFERENCE_LIST_T array. The constructor wraps
 * each Preference in an UpsRestPreferenceType. createTypeValue then asks each wrapper for its
 * STRUCT and packs them, in collection order, into one ARRAY.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.Preference;
import oracle.tas.rest.model.Preferences;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Represents the UPS server UPS_PREFERENCE_LIST_T type.
 */
public class UpsRestPreferenceListType extends AbstractSqlTypeValue {
    /**
     * Filled only in the constructor; a null Preferences or a null item list leaves it empty,
     * which produces an empty ARRAY.
     */
    private Collection<UpsRestPreferenceType> items = new ArrayList<UpsRestPreferenceType>();
    
    public UpsRestPreferenceListType(Preferences preferences) {
        if (preferences != null && preferences.getItems() != null) {
            for (Preference p : preferences.getItems()) { items.add(new UpsRestPreferenceType(p)); }
        }
    }

    protected Object createTypeValue(Connection sqlConn, int sqlType, String typeName) throws SQLException {
        int index = 0;
        Object[] preferenceValues = new Object[items.size()];
        for (UpsRestPreferenceType type : items) {
            // Each element's STRUCT is built here, so a bad boolean value in any preference aborts
            // the whole array with InvalidArgumentException.
            preferenceValues[index++] = type.createTypeValue(sqlConn, sqlType, typeName);
        }
       
        return new ARRAY(ArrayDescriptor.createDescriptor("UPS_PREFERENCE_LIST_T", sqlConn), sqlConn, preferenceValues);
    }
}
