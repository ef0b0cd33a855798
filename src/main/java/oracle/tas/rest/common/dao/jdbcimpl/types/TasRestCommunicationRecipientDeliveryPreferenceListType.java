/*
 * Builds a TRA_CM_CLASS_PREF_LIST_T ARRAY from delivery preferences. Each preference is wrapped in
 * a TasRestCommunicationRecipientDeliveryPreferenceType when the list is built and becomes a
 * STRUCT in createTypeValue, in the collection's iteration order.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.CommunicationRecipientDeliveryPreference;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Collection of delivery preferences
 */
public class TasRestCommunicationRecipientDeliveryPreferenceListType extends AbstractSqlTypeValue
{
    private Collection<TasRestCommunicationRecipientDeliveryPreferenceType> items;

    public TasRestCommunicationRecipientDeliveryPreferenceListType(Collection<CommunicationRecipientDeliveryPreference> prefs)
    {
        this.items = new ArrayList<TasRestCommunicationRecipientDeliveryPreferenceType>();
        // A null collection leaves the list empty, so an empty array is produced.
        if (prefs != null)
            for (CommunicationRecipientDeliveryPreference t : prefs)
            {
                this.items.add(new TasRestCommunicationRecipientDeliveryPreferenceType(t));
            }
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // build array of STRUCT
        Object[] vals = new Object[items.size()];
        int i = 0;
        for (TasRestCommunicationRecipientDeliveryPreferenceType type : items)
        {
            // Each element is converted on the same connection before the array is created.
            vals[i] = type.createTypeValue(conn, sqlType, typeName);
            i++;
        }
        return new ARRAY(ArrayDescriptor.createDescriptor("TRA_CM_CLASS_PREF_LIST_T", conn), conn, vals);
    }
}
