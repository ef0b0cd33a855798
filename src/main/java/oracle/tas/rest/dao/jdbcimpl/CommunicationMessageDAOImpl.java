/*
 * Reads communication messages and supports the sending pipeline with three steps.
 * getServiceInstanceBatch finds which targets of a message match given subscription or credit ids
 * and joins their instance, identity domain and data center details. fetchMessageBatchesToSend
 * moves waiting batches to PROCESSING and returns them. updateMessageBatch writes a batch's
 * status, adds its timing counters to the stored ones and inserts its recipient logs. Column
 * formats for type and recipient types are shared with CommunicationDAOImpl through its static
 * helpers. The SQL uses PostgreSQL syntax: RETURNING, FOR UPDATE SKIP LOCKED and ON CONFLICT.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.CommunicationMessageDAO;
import oracle.tas.rest.model.Account;
import oracle.tas.rest.model.CommunicationMessage;
import oracle.tas.rest.model.CommunicationMessageBatch;
import oracle.tas.rest.model.CommunicationMessageLog;
import oracle.tas.rest.model.CommunicationMessageRendering;
import oracle.tas.rest.model.DataCenter;
import oracle.tas.rest.model.GenericServiceInstance;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.Subscription.SubscriptionCategory;

import org.springframework.util.StringUtils;

public class CommunicationMessageDAOImpl extends JdbcDAOImpl implements CommunicationMessageDAO {

    /** Waiting batches one fetch claims at most. */
    private static final int BATCHES_PER_FETCH = 10;

    /**
     * Maps a message row. Status goes through valueOf, so a null column stays null and an unknown
     * name throws. Type and recipient types use CommunicationDAOImpl's parsers, so messages and
     * communications share the same column formats.
     */
    static class CommunicationMessageRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CommunicationMessage m = new CommunicationMessage();
            m.setId(rs.getString("id"));
            m.setCommunicationId(rs.getString("communication_id"));
            m.setCreatedBy(rs.getString("created_by"));
            m.setCreatedOn(rs.getTimestamp("created_on"));
            m.setStatus(rs.getString("status") == null ? null : CommunicationMessage.MessageStatus.valueOf(rs.getString("status")));
            m.setScheduledDate(rs.getTimestamp("scheduled_date"));
            m.setSubject(rs.getString("subject"));
            m.setDescription(rs.getString("description"));
            m.setDescriptionContentType(rs.getString("description_content_type"));
            m.setType(CommunicationDAOImpl.type(rs.getString("type_id")));
            m.setInternalOnly((Boolean) rs.getObject("internal_only"));
            m.setPublish((Boolean) rs.getObject("publish"));
            m.setDistribute((Boolean) rs.getObject("distribute"));
            m.setSource(rs.getString("source"));
            m.setCommunicationRecipientTypes(CommunicationDAOImpl.recipientTypes(rs.getString("recipient_types")));
            return m;
        }
    }

    /**
     * Reads the aliased columns of getServiceInstanceBatch's query, such as s_id, e_id, c_id and
     * d_id; renaming an alias there needs the same change here.
     */
    static class ServiceInstanceRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            GenericServiceInstance si = new GenericServiceInstance();
            si.setTargetId(rs.getString("target_id"));
            si.setComponentId(rs.getString("component_id"));
            si.setStartDate(rs.getTimestamp("start_date"));
            // The instance's end date is the target's resolved_on, and its start date is the
            // target's start_date.
            si.setEndDate(rs.getTimestamp("resolved_on"));
            si.setSubscriptionId(rs.getString("s_id"));
            si.setServiceInstanceId(rs.getString("e_id"));
            si.setCreditServiceInstanceId(rs.getString("c_id"));
            // Example: a target with only subscription_id has null e_id and c_id, so it becomes
            // SRVC_INSTANCE. A joined credit entitlement or credit service instance makes it
            // CLOUD_CREDIT and adds the entitlement's names.
            boolean metered = rs.getString("e_id") != null || rs.getString("c_id") != null;
            si.setServiceInstanceCategory(metered ? SubscriptionCategory.CLOUD_CREDIT : SubscriptionCategory.SRVC_INSTANCE);
            si.setServiceInstanceName(rs.getString("si_name"));
            si.setServiceType(rs.getString("service_type"));
            si.setServiceTypeDisplayName(rs.getString("service_type"));
            if (metered) {
                si.setCreditEntitlementDisplayName(rs.getString("e_name"));
                si.setCreditEntitlementServiceType(rs.getString("e_service_name"));
            }
            // Each nested object is created only when its id column is non-null. A missing join
            // therefore leaves the field null rather than holding an empty object.
            if (rs.getString("d_id") != null) {
                si.setIdentityDomain(new IdentityDomain());
                si.getIdentityDomain().setId(rs.getString("d_id"));
                si.getIdentityDomain().setName(rs.getString("d_name"));
            }
            // The account is the identity domain's credit account, reached through the domain
            // join.
            if (rs.getString("credit_account_id") != null) {
                si.setAccount(new Account());
                si.getAccount().setId(rs.getString("credit_account_id"));
            }
            if (rs.getString("dc_id") != null) {
                si.setDataCenter(new DataCenter());
                si.getDataCenter().setId(rs.getString("dc_id"));
                si.getDataCenter().setName(rs.getString("dc_name"));
                si.getDataCenter().setDataCenterUrl(rs.getString("data_center_url"));
            }
            return si;
        }
    }

    public CommunicationMessage findById(String id, Projection p) {
        List<?> l = getJdbcTemplate().query("SELECT * FROM tra_communication_messages WHERE id = ?", new Object[] { id },
                                            new CommunicationMessageRowMapper());
        return l.isEmpty() ? null : (CommunicationMessage) l.get(0);
    }

    /**
     * The service instances of the message's targets that are one of the given subscriptions,
     * credit entitlement service instances or credit service instances (by the most specific of
     * the target's references, as GenericServiceInstance.getId() names them), one per target, with
     * the target's dates and component.
     */
    @SuppressWarnings("unchecked")
    public Collection<GenericServiceInstance> getServiceInstanceBatch(Collection<String> subscriptionIds, Collection<String> cesiIds,
                                                                      Collection<String> csiIds, String messageId) {
        // messageId is bound first, matching the placeholder in the JOIN, which comes before the
        // WHERE placeholders; the id lists follow in the same order the clauses are added.
        List<Object> args = new ArrayList<Object>();
        args.add(messageId);
        List<String> clauses = new ArrayList<String>();
        // A subscription id matches only targets with neither cesi nor csi, and a cesi id only
        // targets without csi. For example, a target holding subscription S and entitlement E
        // matches when E is in cesiIds but not when only S is in subscriptionIds.
        if (subscriptionIds != null && !subscriptionIds.isEmpty()) {
            clauses.add("(t.subscription_id IN (" + CommunicationDAOImpl.placeholders(subscriptionIds.size())
                + ") AND t.cesi_id IS NULL AND t.csi_id IS NULL)");
            args.addAll(subscriptionIds);
        }
        if (cesiIds != null && !cesiIds.isEmpty()) {
            clauses.add("(t.cesi_id IN (" + CommunicationDAOImpl.placeholders(cesiIds.size()) + ") AND t.csi_id IS NULL)");
            args.addAll(cesiIds);
        }
        if (csiIds != null && !csiIds.isEmpty()) {
            clauses.add("t.csi_id IN (" + CommunicationDAOImpl.placeholders(csiIds.size()) + ")");
            args.addAll(csiIds);
        }
        // With all three lists null or empty, no query runs, since the WHERE clause would be
        // empty.
        if (clauses.isEmpty()) {
            return new ArrayList<GenericServiceInstance>();
        }
        // The credit service instance is joined first. The entitlement is taken from the target or
        // that instance, and the subscription from the first non-null of the target, entitlement
        // and instance; the domain is resolved the same way. The name prefers the credit instance,
        // then the entitlement, then the subscription. The inner join on the message limits rows
        // to targets of that message's communication.
        String sql = "SELECT t.id target_id, t.component_id, t.start_date, t.resolved_on, s.id s_id, e.id e_id, c.id c_id,"
            + " COALESCE(c.name, e.name, s.name) si_name, s.service_type, e.name e_name, e.service_name e_service_name,"
            + " d.id d_id, d.name d_name, d.credit_account_id, dc.id dc_id, dc.name dc_name, dc.data_center_url"
            + " FROM tra_communication_targets t"
            + " JOIN tra_communication_messages m ON m.communication_id = t.communication_id AND m.id = ?"
            + " LEFT JOIN tra_credit_service_instances c ON c.id = t.csi_id"
            + " LEFT JOIN tra_credit_entitlement_service_instances e ON e.id = COALESCE(t.cesi_id, c.credit_entitlement_service_instance_id)"
            + " LEFT JOIN tra_subscriptions s ON s.id = COALESCE(t.subscription_id, e.subscription_id, c.subscription_id)"
            + " LEFT JOIN tra_identity_domains d ON d.id = COALESCE(s.identity_domain_id, e.identity_domain_id, c.identity_domain_id)"
            + " LEFT JOIN tra_data_centers dc ON dc.id = d.data_center_id"
            + " WHERE (" + StringUtils.collectionToDelimitedString(clauses, " OR ") + ") ORDER BY t.id";
        return (List<GenericServiceInstance>) getJdbcTemplate().query(sql, args.toArray(), new ServiceInstanceRowMapper());
    }

    /**
     * Claims up to BATCHES_PER_FETCH WAITING batches of messages due now (no scheduled date or
     * one passed), oldest first, by setting them PROCESSING in one statement; rows locked by
     * another sender are skipped, so no two senders get the same batch.
     */
    @SuppressWarnings("unchecked")
    public Collection<CommunicationMessageBatch> fetchMessageBatchesToSend() {
        // The subquery picks up to the limit of WAITING batches whose message is unscheduled or
        // due, oldest created_on first, then by batch_number. FOR UPDATE OF w SKIP LOCKED passes
        // over rows another transaction holds. The outer UPDATE marks the picked rows PROCESSING,
        // and RETURNING hands the claimed rows back as a result set, which is why query is used
        // rather than update.
        return (List<CommunicationMessageBatch>) getJdbcTemplate().query(
            "UPDATE tra_communication_message_batches b SET status = 'PROCESSING', modified_on = now()"
                + " WHERE b.id IN (SELECT w.id FROM tra_communication_message_batches w"
                + " JOIN tra_communication_messages m ON m.id = w.message_id"
                + " WHERE w.status = 'WAITING' AND (m.scheduled_date IS NULL OR m.scheduled_date <= now())"
                + " ORDER BY w.created_on, w.batch_number LIMIT ? FOR UPDATE OF w SKIP LOCKED)"
                + " RETURNING b.id, b.message_id, b.batch_number, b.status_message",
            new Object[] { BATCHES_PER_FETCH }, (rs, i) -> {
                // Only the four RETURNING columns exist in this result, so any other batch field
                // stays unset.
                CommunicationMessageBatch b = new CommunicationMessageBatch();
                b.setId(rs.getString("id"));
                b.setMessageId(rs.getString("message_id"));
                b.setBatchNumber(rs.getLong("batch_number"));
                b.setStatusMessage(rs.getString("status_message"));
                return b;
            });
    }

    /**
     * Writes the batch's status (kept when null) and status message, adds its counters to the
     * stored ones and inserts its processed message logs (a log written before is not written
     * again).
     */
    public void updateMessageBatch(CommunicationMessageBatch batch) {
        // Every counter is added to the stored value, so each call must report only the time and
        // posts since its last report. A null status keeps the stored one through COALESCE, but
        // status_message is always overwritten, even with null.
        getJdbcTemplate().update("UPDATE tra_communication_message_batches SET status = COALESCE(?, status),"
            + " status_message = ?, modified_on = now(), find_targets_elapsed = find_targets_elapsed + ?,"
            + " find_service_instances_elapsed = find_service_instances_elapsed + ?,"
            + " find_recipients_elapsed = find_recipients_elapsed + ?, get_data_center_elapsed = get_data_center_elapsed + ?,"
            + " get_communication_elapsed = get_communication_elapsed + ?,"
            + " get_communication_message_elapsed = get_communication_message_elapsed + ?,"
            + " get_communication_type_elapsed = get_communication_type_elapsed + ?,"
            + " build_payload_elapsed = build_payload_elapsed + ?, email_post_count = email_post_count + ?,"
            + " email_elapsed = email_elapsed + ?, sms_post_count = sms_post_count + ?, sms_elapsed = sms_elapsed + ?,"
            + " rendering_elapsed = rendering_elapsed + ? WHERE id = ?",
            batch.getStatus() == null ? null : batch.getStatus().name(), batch.getStatusMessage(),
            batch.getFindTargetsElapsed(), batch.getFindServiceInstancesElapsed(), batch.getFindRecipientsElapsed(),
            batch.getGetDataCenterElapsed(), batch.getGetCommunicationElapsed(), batch.getGetCommunicationMessageElapsed(),
            batch.getGetCommunicationTypeElapsed(), batch.getBuildPayloadElapsed(), batch.getEmailPostCount(),
            batch.getEmailElapsed(), batch.getSmsPostCount(), batch.getSmsElapsed(), batch.getRenderingElapsed(), batch.getId());
        // Without logs, only the counters and status are written.
        if (batch.getProcessedMessageLogs() == null) {
            return;
        }
        for (CommunicationMessageLog l : batch.getProcessedMessageLogs()) {
            // The renderings are serialized once. They go into rendered_message_raw when the
            // rendering status is PAYLOAD_PROCESSED and into rendered_message otherwise, and the
            // other column gets null.
            byte[] renderings = l.getRenderings() == null ? null : CommunicationMessageRendering.toBLOB(l.getRenderings());
            boolean raw = l.getStatusRendering() == CommunicationMessageLog.MessageLogStatus.PAYLOAD_PROCESSED;
            // A new UUID is used when the log has none. Because of ON CONFLICT (id) DO NOTHING, a
            // log whose id is already stored is skipped rather than raising an error, and the
            // earlier row is not changed.
            String id = l.getId() != null ? l.getId() : UUID.randomUUID().toString();
            getJdbcTemplate().update("INSERT INTO tra_communication_message_logs (id, message_id, batch_id, recipient_id, status,"
                + " status_email, status_sms, status_rendering, status_message, batch_target_ids, start_date, end_date,"
                + " rendered_message_raw, rendered_message) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + " ON CONFLICT (id) DO NOTHING",
                id, batch.getMessageId(), batch.getId(), l.getRecipient() == null ? null : l.getRecipient().getId(),
                name(l.getStatus()), name(l.getStatusEmail()), name(l.getStatusSms()), name(l.getStatusRendering()),
                l.getStatusMessage(), l.getBatchTargetIds() == null ? null
                    : StringUtils.collectionToCommaDelimitedString(l.getBatchTargetIds()),
                l.getCommunication() == null ? null : CommunicationDAOImpl.ts(l.getCommunication().getStartDate()),
                l.getCommunication() == null ? null : CommunicationDAOImpl.ts(l.getCommunication().getEndDate()),
                raw ? renderings : null, raw ? null : renderings);
            // The id is written back, so passing the same log object again hits the conflict and
            // is not duplicated.
            l.setId(id);
        }
    }

    /**
     * Stores an enum by name and maps null to null, so the status columns allow missing statuses.
     */
    private static String name(Enum<?> e) {
        return e == null ? null : e.name();
    }
}
