/*
 * Turns a CommunicationMessage into a TRA_CM_MESSAGE_T STRUCT, filled by attribute name. It nests
 * an array built from the message targets and another built from the additional recipients. Enums
 * become their names, dates become database timestamps, and flags pass through
 * getDBBooleanFromJavaBoolean.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.CommunicationMessage;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;
import org.springframework.util.StringUtils;

/**
 * This structure contains informtion of the notification message to be sent.
 */
public class TasRestCommunicationMessageType extends AbstractSqlTypeValue
{
    private CommunicationMessage message;

    public TasRestCommunicationMessageType(CommunicationMessage message)
    {
        this.message = message;
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // Both nested collections are built from the message before the map is filled and
        // converted on the same connection below.
        TasRestCommunicationTargetListType targets = new TasRestCommunicationTargetListType(message.getTargets());
        TasRestCommunicationRecipientListType recipients = new TasRestCommunicationRecipientListType(null, message.getAdditionalRecipients());
        // Keys must match the attribute names of TRA_CM_MESSAGE_T, since the map-based STRUCT
        // matches values by name.
        Map<String, Object> vals = new HashMap<String, Object>();
        vals.put("ID",DataUtils.getIdFromPojoNoThrow(message));
        vals.put("COMMUNICATION_ID",message.getCommunicationId());
        vals.put("CREATED_BY",message.getCreatedBy());
        vals.put("CREATED_ON",DataUtils.getDBTimestampFromJavaDate(message.getCreatedOn()));
        vals.put("STATUS",message.getStatus() == null ? null : message.getStatus().name());
        vals.put("SCHEDULED_DATE",DataUtils.getDBTimestampFromJavaDate(message.getScheduledDate()));
        vals.put("SUBJECT",message.getSubject());
        vals.put("DESCRIPTION",message.getDescription());
        vals.put("DESCRIPTION_CONTENT_TYPE",message.getDescriptionContentType());
        vals.put("TYPE_ID",DataUtils.getIdFromPojoNoThrow(message.getType()));
        vals.put("INTERNAL_ONLY",DataUtils.getDBBooleanFromJavaBoolean(message.getInternalOnly()));
        vals.put("PUBLISH",DataUtils.getDBBooleanFromJavaBoolean(message.getPublish()));
        vals.put("DISTRIBUTE",DataUtils.getDBBooleanFromJavaBoolean(message.getDistribute()));
        vals.put("SOURCE",message.getSource());
        // Recipient types are joined into a single comma-separated string, so a collection of A
        // and B becomes "A,B".
        vals.put("COMMUNICATION_RECIPIENT_TYPES",StringUtils.collectionToCommaDelimitedString(message.getCommunicationRecipientTypes()));
        // The nested arrays are created here, inside the map fill, so an exception from either
        // stops the outer struct being built.
        vals.put("TARGETS",targets.createTypeValue(conn, sqlType, typeName));
        vals.put("ADDITIONAL_RECIPIENTS",recipients.createTypeValue(conn, sqlType, typeName));
        return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_MESSAGE_T", conn), conn, vals);
    }

}
