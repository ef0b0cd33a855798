/*
 * Turns a CommunicationMessageLog into a TRA_CM_MLOG_T STRUCT, filled from a map keyed by
 * attribute name. Renderings are serialised to bytes. Under 32000 bytes they go into
 * RENDERED_MESSAGE_RAW; otherwise they go into a temporary BLOB in RENDERED_MESSAGE, which stays
 * in a field for close to free. Batch target ids are nested as a TasSqlIdListType value, and
 * recipient and status fields are flattened to strings.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.sql.BLOB;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.CommunicationMessageLog;
import oracle.tas.rest.model.CommunicationMessageRendering;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * This structure contains a log entry of a communication message.
 */
public class TasRestCommunicationMessageLogType extends AbstractSqlTypeValue
{
    private static Logger s_logger = Logger.getLogger(TasRestCommunicationMessageLogType.class.getName());
    private CommunicationMessageLog message;
    /**
     * Non-null only after createTypeValue has stored a large rendering; close frees it and clears
     * it.
     */
    private BLOB blob = null;

    public TasRestCommunicationMessageLogType(CommunicationMessageLog message)
    {
        this.message = message;
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // Wraps the batch target ids; they are converted further down on the same connection.
        TasSqlIdListType targetIds = new TasSqlIdListType(message.getBatchTargetIds());
        byte[] renderedRaw = null;
        if (message.getRenderings() != null)
        {
            byte[] ba = CommunicationMessageRendering.toBLOB(message.getRenderings());
            // small renderings go as raw bytes, larger ones into a temporary BLOB
            if (ba.length < 32000)
            {
                renderedRaw = ba;
            } else
            {
                blob = BLOB.createTemporary(conn, false, 10);
                // LOB positions start at 1, so this writes the whole array from the start of the
                // BLOB.
                blob.setBytes(1,ba);
            }
        }

        // Keys must match the attribute names of TRA_CM_MLOG_T; the map-based STRUCT matches
        // values by name, not by order.
        Map<String, Object> vals = new HashMap<String, Object>();
        vals.put("ID",DataUtils.getIdFromPojoNoThrow(message));
        vals.put("MESSAGE_ID",DataUtils.getIdFromPojoNoThrow(message.getMessage()));
        vals.put("RECIPIENT_FIRST_NAME",message.getRecipient() == null ? null : message.getRecipient().getFirstName());
        vals.put("RECIPIENT_EMAIL_ADDRESS",message.getRecipient() == null ? null : message.getRecipient().getEmailAddress());
        // Unlike channel and brevity, the recipient's type has no null guard, so a recipient given
        // here needs a type.
        vals.put("RECIPIENT_TYPE",message.getRecipient() == null ? null : message.getRecipient().getType().name());
        // Null when either the recipient or its default channel is absent; otherwise the channel's
        // enum name.
        vals.put("RECIPIENT_CHANNEL",message.getRecipient() == null ? null : message.getRecipient().getDefaultChannel() == null ? null : message.getRecipient().getDefaultChannel().name());
        vals.put("RECIPIENT_BREVITY",message.getRecipient() == null ? null : message.getRecipient().getDefaultBrevity() == null ? null : message.getRecipient().getDefaultBrevity().name());
        vals.put("RECIPIENT_LAST_NAME",message.getRecipient() == null ? null : message.getRecipient().getLastName());
        vals.put("RECIPIENT_MIDDLE_NAME",message.getRecipient() == null ? null : message.getRecipient().getMiddleName());
        vals.put("RECIPIENT_SMS_ADDRESS",message.getRecipient() == null ? null : message.getRecipient().getSmsAddress());
        vals.put("RECIPIENT_IDM_USER_NAME",message.getRecipient() == null ? null : message.getRecipient().getIdmUserName());
        vals.put("RECIPIENT_IDM_IDDOM_ID",message.getRecipient() == null ? null : message.getRecipient().getIdmIdentityDomainId());
        vals.put("STATUS",message.getStatus() == null ? null : message.getStatus().name());
        vals.put("STATUS_EMAIL",message.getStatusEmail() == null ? null : message.getStatusEmail().name());
        vals.put("STATUS_SMS",message.getStatusSms() == null ? null : message.getStatusSms().name());
        vals.put("STATUS_RENDERING",message.getStatusRendering() == null ? null : message.getStatusRendering().name());
        String statusMessage = message.getStatusMessage();
        // Keeps only the first 4000 characters; a 5000-character message is stored as characters 0
        // to 3999.
        if (statusMessage != null && statusMessage.length() > 4000) statusMessage = statusMessage.substring(0,4000);
        vals.put("STATUS_MESSAGE",statusMessage);
        // The nested id list is built on the same connection as the outer struct.
        vals.put("TARGET_IDS",targetIds.createTypeValue(conn, sqlType, typeName));
        vals.put("RENDERED_MESSAGE_RAW",renderedRaw);
        // Null when the renderings were absent or small enough to go raw.
        vals.put("RENDERED_MESSAGE",blob);
        vals.put("SUBJECT",message.getSubject());
        vals.put("DESCRIPTION",message.getDescription());
        vals.put("DESCRIPTION_CONTENT_TYPE",message.getDescriptionContentType());

        return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_MLOG_T", conn), conn, vals);
    }

    /**
     * Same release sequence as the attachment document: close the BLOB if open, then free it if
     * temporary. Each step is skipped on a null or closed connection and only logged on failure.
     */
    public void close()
    {
        if (blob != null)
        {
            try
            {
                if (blob.getConnection() != null && !blob.getConnection().isClosed() && blob.isOpen())
                    blob.close();
            } catch (Exception e)
            {
                s_logger.fine("Exception while closing blob: " + e);
            }
            try
            {
                if (blob.getConnection() != null && !blob.getConnection().isClosed() && blob.isTemporary())
                    blob.freeTemporary();
            } catch (Exception e)
            {
                s_logger.fine("Exception while freeing temporary blob: " + e);
            }
            blob = null;
        }        
    }
}
