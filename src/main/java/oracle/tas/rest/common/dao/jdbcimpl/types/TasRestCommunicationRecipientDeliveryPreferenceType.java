/*
 * Turns one CommunicationRecipientDeliveryPreference into a TRA_CM_CLASS_PREF_T STRUCT, filled by
 * attribute name. It carries ids for the preference, recipient, enrollment and type class, and
 * stores brevity and channel as enum names.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.CommunicationRecipientDeliveryPreference;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * This structure contains recipient delivery preferences
 */
public class TasRestCommunicationRecipientDeliveryPreferenceType extends AbstractSqlTypeValue
{
    private CommunicationRecipientDeliveryPreference pref;

    public TasRestCommunicationRecipientDeliveryPreferenceType(CommunicationRecipientDeliveryPreference pref)
    {
        this.pref = pref;
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // Keys must match the attribute names of TRA_CM_CLASS_PREF_T; values are matched by name.
        Map<String, Object> vals = new HashMap<String, Object>();
        vals.put("ID",DataUtils.getIdFromPojoNoThrow(pref));
        vals.put("RECIPIENT_ID",pref.getRecipientId());
        vals.put("ENROLLMENT_ID",pref.getEnrollmentId());
        // The type class contributes only its id, taken through getIdFromPojoNoThrow.
        vals.put("CLASS_ID",DataUtils.getIdFromPojoNoThrow(pref.getTypeClass()));
        // Brevity and channel are stored as null when absent, otherwise as their enum names.
        vals.put("BREVITY",pref.getBrevity() == null ? null : pref.getBrevity().name());
        vals.put("CHANNEL",pref.getChannel() == null ? null : pref.getChannel().name());
        return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_CLASS_PREF_T", conn), conn, vals);
    }
}
