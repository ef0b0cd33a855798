/*
 * Stores communications in a main table plus attribute, additional-recipient and target tables,
 * all through the inherited JDBC template. create and update first write the main row and then
 * call writeCollections, which rewrites only the collections that are non-null on the passed
 * object. findById reads the row and loads only the collections that the projection's expands
 * name, taking target rows from CommunicationTargetDAOImpl. Recipient types live in one
 * comma-joined column, written by recipientTypesColumn and parsed by recipientTypes.
 * CommunicationMessageDAOImpl reuses the static helpers type, recipientTypes, ts and placeholders,
 * so changing them affects both DAOs.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.dao.CommunicationDAO;
import oracle.tas.rest.model.AttributeValue;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.CommunicationAdditionalRecipient;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientBrevity;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientType;
import oracle.tas.rest.model.CommunicationTarget;
import oracle.tas.rest.model.CommunicationTargets;
import oracle.tas.rest.model.CommunicationType;

/**
 * Communications with their custom attributes, additional recipients and targets. Expands of
 * findById: targets, customAttributes, additionalRecipients, targets.items.additionalRecipients
 * (one list entry may hold several, comma separated).
 */
public class CommunicationDAOImpl extends JdbcDAOImpl implements CommunicationDAO {

    /**
     * Maps one tra_communications row to a Communication and leaves every collection unset, so
     * findById must fill them. The type becomes an id-only stub built by type(). The three flags
     * are read with getObject, so an SQL NULL stays null rather than turning into false as
     * getBoolean would.
     */
    static class CommunicationRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            Communication c = new Communication();
            c.setId(rs.getString("id"));
            c.setName(rs.getString("name"));
            c.setIncidentNumber(rs.getString("incident_number"));
            c.setCreatedBy(rs.getString("created_by"));
            c.setCreatedOn(rs.getTimestamp("created_on"));
            c.setModifiedBy(rs.getString("modified_by"));
            c.setModifiedOn(rs.getTimestamp("modified_on"));
            c.setType(type(rs.getString("type_id")));
            c.setSupportSystemUrl(rs.getString("support_system_url"));
            c.setStartDate(rs.getTimestamp("start_date"));
            c.setEndDate(rs.getTimestamp("end_date"));
            c.setOriginalStartDate(rs.getTimestamp("original_start_date"));
            c.setOriginalEndDate(rs.getTimestamp("original_end_date"));
            c.setPublish((Boolean) rs.getObject("publish"));
            c.setInternalOnly((Boolean) rs.getObject("internal_only"));
            c.setDistribute((Boolean) rs.getObject("distribute"));
            c.setSubject(rs.getString("subject"));
            c.setDescription(rs.getString("description"));
            c.setDescriptionContentType(rs.getString("description_content_type"));
            c.setSource(rs.getString("source"));
            c.setCommunicationRecipientTypes(recipientTypes(rs.getString("recipient_types")));
            return c;
        }
    }

    /**
     * Maps a row of the recipient table, which holds both communication-level and target-level
     * recipients. insertAdditionalRecipients sets exactly one of communication_id and target_id,
     * depending on the caller. Brevity and channel go through Enum.valueOf, so a stored name that
     * is no constant throws IllegalArgumentException instead of mapping to null.
     */
    static class AdditionalRecipientRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CommunicationAdditionalRecipient r = new CommunicationAdditionalRecipient();
            r.setEmailAddress(rs.getString("email_address"));
            r.setSmsAddress(rs.getString("sms_address"));
            r.setFirstName(rs.getString("first_name"));
            r.setMiddleName(rs.getString("middle_name"));
            r.setLastName(rs.getString("last_name"));
            r.setBrevity(rs.getString("brevity") == null ? null : CommunicationRecipientBrevity.valueOf(rs.getString("brevity")));
            r.setChannel(rs.getString("channel") == null ? null : CommunicationRecipientChannel.valueOf(rs.getString("channel")));
            r.setTargetId(rs.getString("target_id"));
            r.setCommunicationId(rs.getString("communication_id"));
            r.setMessageId(rs.getString("message_id"));
            return r;
        }
    }

    /**
     * A null id gives a null type, not an empty CommunicationType, so a missing type_id
     * round-trips as null.
     */
    static CommunicationType type(String id) {
        if (id == null) {
            return null;
        }
        CommunicationType t = new CommunicationType();
        t.setId(id);
        return t;
    }

    /**
     * Splits on commas and trims each piece, skipping blank pieces. For example " X,,Y " yields
     * two entries, X and Y, provided both are constant names; any other name throws from valueOf.
     * A null column gives null, while "" gives an empty list, so the two stay distinguishable.
     */
    static Collection<CommunicationRecipientType> recipientTypes(String s) {
        if (s == null) {
            return null;
        }
        Collection<CommunicationRecipientType> types = new ArrayList<CommunicationRecipientType>();
        for (String t : s.split(",")) {
            if (t.trim().length() > 0) {
                types.add(CommunicationRecipientType.valueOf(t.trim()));
            }
        }
        return types;
    }

    /**
     * Inverse of recipientTypes: a comma is written only once something is already in the builder,
     * so [X, Y] becomes "X,Y" with no spaces. An empty collection becomes "", which reads back as
     * an empty list; null stays null.
     */
    static String recipientTypesColumn(Collection<CommunicationRecipientType> types) {
        if (types == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (CommunicationRecipientType t : types) {
            sb.append(sb.length() > 0 ? "," : "").append(t.name());
        }
        return sb.toString();
    }

    /**
     * Gives null instead of throwing when no user is in the context; the created_by and
     * modified_by columns then get null.
     */
    static String currentUser() {
        return RestUserContext.getInstance().getCurrentUserNoThrow() == null ? null
            : RestUserContext.getInstance().getCurrentUserNoThrow().getName();
    }

    /**
     * The projection itself must be non-null; a null expands list gives an empty set. Each entry
     * may hold several comma-separated names, each trimmed, so ["targets, customAttributes"]
     * yields {targets, customAttributes}.
     */
    static Set<String> expands(Projection p) {
        Set<String> expands = new HashSet<String>();
        if (p.getExpands() != null) {
            for (String e : p.getExpands()) {
                for (String x : e.split(",")) {
                    expands.add(x.trim());
                }
            }
        }
        return expands;
    }

    /**
     * Inserts the communication with its attributes, additional recipients and targets (the
     * notification of a target is kept by its id). A null id gets a new one; returns the id.
     */
    public String create(Communication c) {
        // A caller-supplied id is kept, so inserting the same id twice depends on the table's key
        // to reject it.
        String id = c.getId() != null ? c.getId() : UUID.randomUUID().toString();
        String user = currentUser();
        // created_on and modified_on are not written here; only create writes original_start_date
        // and original_end_date, and update never touches them.
        getJdbcTemplate().update("INSERT INTO tra_communications (id, name, incident_number, created_by, modified_by, type_id,"
            + " support_system_url, start_date, end_date, original_start_date, original_end_date, publish, internal_only,"
            + " distribute, subject, description, description_content_type, source, recipient_types)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            id, c.getName(), c.getIncidentNumber(), user, user, DataUtils.getIdFromPojoNoThrow(c.getType()),
            c.getSupportSystemUrl(), ts(c.getStartDate()), ts(c.getEndDate()), ts(c.getOriginalStartDate()),
            ts(c.getOriginalEndDate()), c.getPublish(),
            c.getInternalOnly(), c.getDistribute(), c.getSubject(), c.getDescription(), c.getDescriptionContentType(),
            c.getSource(), recipientTypesColumn(c.getCommunicationRecipientTypes()));
        // The id must be on c before writeCollections, because every child row is keyed on
        // c.getId().
        c.setId(id);
        writeCollections(c, user);
        return id;
    }

    /**
     * Updates the communication's fields. Each collection given (custom attributes, additional
     * recipients, targets) replaces the stored one; a null collection leaves it as it is.
     */
    public void update(Communication c) {
        String user = currentUser();
        // modified_on comes from the database's now(), and created_by is left as stored. The
        // update count is not checked, so writeCollections runs even when no row matched the id.
        getJdbcTemplate().update("UPDATE tra_communications SET name = ?, incident_number = ?, modified_by = ?, modified_on = now(),"
            + " type_id = ?, support_system_url = ?, start_date = ?, end_date = ?, publish = ?, internal_only = ?,"
            + " distribute = ?, subject = ?, description = ?, description_content_type = ?, source = ?, recipient_types = ?"
            + " WHERE id = ?",
            c.getName(), c.getIncidentNumber(), user, DataUtils.getIdFromPojoNoThrow(c.getType()), c.getSupportSystemUrl(),
            ts(c.getStartDate()), ts(c.getEndDate()), c.getPublish(), c.getInternalOnly(), c.getDistribute(),
            c.getSubject(), c.getDescription(), c.getDescriptionContentType(), c.getSource(),
            recipientTypesColumn(c.getCommunicationRecipientTypes()), c.getId());
        writeCollections(c, user);
    }

    /**
     * Each non-null collection replaces what is stored. Attributes and communication-level
     * recipients are deleted and reinserted. Targets are updated or inserted one by one by id, and
     * then every stored target missing from the list is deleted. A null collection is not touched
     * at all.
     */
    private void writeCollections(Communication c, String user) {
        if (c.getCustomAttributes() != null) {
            getJdbcTemplate().update("DELETE FROM tra_communication_attributes WHERE communication_id = ?", c.getId());
            for (AttributeValue av : c.getCustomAttributes()) {
                getJdbcTemplate().update("INSERT INTO tra_communication_attributes (communication_id, name, value) VALUES (?, ?, ?)",
                    c.getId(), av.getName(), av.getValue());
            }
        }
        if (c.getAdditionalRecipients() != null) {
            getJdbcTemplate().update("DELETE FROM tra_communication_additional_recipients WHERE communication_id = ?", c.getId());
            insertAdditionalRecipients(c.getAdditionalRecipients(), c.getId(), null);
        }
        // Targets are rewritten only when both the wrapper and its items are non-null. An empty
        // items list therefore deletes every target of the communication.
        if (c.getTargets() != null && c.getTargets().getItems() != null) {
            List<String> kept = new ArrayList<String>();
            for (CommunicationTarget t : c.getTargets().getItems()) {
                String tid = t.getId() != null ? t.getId() : UUID.randomUUID().toString();
                // The order of this array must match both statements below. It fits the UPDATE's
                // SET list followed by its WHERE id and communication_id, and it fits the INSERT's
                // column list once created_by is appended last. A null status is stored as ACTIVE.
                Object[] values = { DataUtils.getIdFromPojoNoThrow(t.getSubscription()),
                    DataUtils.getIdFromPojoNoThrow(t.getCreditEntitlementServiceInstance()),
                    DataUtils.getIdFromPojoNoThrow(t.getCreditServiceInstance()), DataUtils.getIdFromPojoNoThrow(t.getNotification()),
                    ts(t.getStartDate()), ts(t.getResolvedOn()), t.getComponentName(), t.getComponentId(), t.getComponentType(),
                    t.getStatus() == null ? CommunicationTarget.CommunicationTargetStatus.ACTIVE.name() : t.getStatus().name(),
                    t.getStatusInfo(), tid, c.getId() };
                // A target without an id skips the UPDATE (n is 0) and is inserted with the fresh
                // UUID. A target whose id matches no row of this communication also gets n of 0
                // and is inserted under that id.
                int n = t.getId() == null ? 0 : getJdbcTemplate().update("UPDATE tra_communication_targets SET subscription_id = ?,"
                    + " cesi_id = ?, csi_id = ?, notification_id = ?, start_date = ?, resolved_on = ?, component_name = ?,"
                    + " component_id = ?, component_type = ?, status = ?, status_info = ? WHERE id = ? AND communication_id = ?", values);
                if (n == 0) {
                    getJdbcTemplate().update("INSERT INTO tra_communication_targets (subscription_id, cesi_id, csi_id, notification_id,"
                        + " start_date, resolved_on, component_name, component_id, component_type, status, status_info, id,"
                        + " communication_id, created_by) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        append(values, user));
                }
                // The generated id and the owning communication are written back to the caller's
                // object, and tid is kept so the final delete spares it.
                t.setId(tid);
                t.setCommunicationId(c.getId());
                kept.add(tid);
                // Target-level recipients are matched by target_id alone and replaced only when
                // the target's list is non-null; a null list keeps the stored ones.
                if (t.getAdditionalRecipients() != null) {
                    getJdbcTemplate().update("DELETE FROM tra_communication_additional_recipients WHERE target_id = ?", tid);
                    insertAdditionalRecipients(t.getAdditionalRecipients(), null, tid);
                }
            }
            // Example: stored targets A, B and C, with a list holding A and a new target D. kept
            // is then [A, D], and the statement ends "AND id NOT IN (?, ?)", which removes B and
            // C.
            List<Object> args = new ArrayList<Object>();
            args.add(c.getId());
            StringBuilder sql = new StringBuilder("DELETE FROM tra_communication_targets WHERE communication_id = ?");
            // With nothing kept the NOT IN clause is left out, because "IN ()" is not valid SQL,
            // and all the communication's targets are deleted.
            if (!kept.isEmpty()) {
                sql.append(" AND id NOT IN (").append(placeholders(kept.size())).append(")");
                args.addAll(kept);
            }
            getJdbcTemplate().update(sql.toString(), args.toArray());
        }
    }

    /**
     * One INSERT per recipient. Callers pass exactly one of communicationId and targetId, so each
     * row belongs to either the communication or one target, and findById reads the two kinds by
     * those columns. Enums are stored by name, and null stays null.
     */
    private void insertAdditionalRecipients(Collection<CommunicationAdditionalRecipient> recipients, String communicationId,
                                            String targetId) {
        for (CommunicationAdditionalRecipient r : recipients) {
            getJdbcTemplate().update("INSERT INTO tra_communication_additional_recipients (communication_id, target_id, email_address,"
                + " sms_address, first_name, middle_name, last_name, brevity, channel) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                communicationId, targetId, r.getEmailAddress(), r.getSmsAddress(), r.getFirstName(), r.getMiddleName(),
                r.getLastName(), r.getBrevity() == null ? null : r.getBrevity().name(),
                r.getChannel() == null ? null : r.getChannel().name());
        }
    }

    /**
     * The communication, or null; expanded collections are loaded, the others stay null.
     */
    @SuppressWarnings("unchecked")
    public Communication findById(String id, Projection p) {
        // The row mapper fills the scalar fields only; with no matching row the method returns
        // null before any expand is looked at.
        List<?> l = getJdbcTemplate().query("SELECT * FROM tra_communications WHERE id = ?", new Object[] { id },
                                            new CommunicationRowMapper());
        if (l.isEmpty()) {
            return null;
        }
        Communication c = (Communication) l.get(0);
        Set<String> expands = expands(p);
        if (expands.contains("customAttributes")) {
            // Attributes come back ordered by name, whatever order they were written in.
            c.setCustomAttributes(getJdbcTemplate().query("SELECT name, value FROM tra_communication_attributes"
                + " WHERE communication_id = ? ORDER BY name", (rs, i) -> new AttributeValue(rs.getString(1), rs.getString(2)), id));
        }
        if (expands.contains("additionalRecipients")) {
            // Only rows with this communication_id are read; target-level recipients are written
            // with a null communication_id, so they are not included.
            c.setAdditionalRecipients((List<CommunicationAdditionalRecipient>) getJdbcTemplate().query(
                "SELECT * FROM tra_communication_additional_recipients WHERE communication_id = ? ORDER BY id",
                new Object[] { id }, new AdditionalRecipientRowMapper()));
        }
        // Asking for target recipients loads the targets too, even when "targets" itself was not
        // named.
        if (expands.contains("targets") || expands.contains("targets.items.additionalRecipients")) {
            CommunicationTargets targets = new CommunicationTargets();
            targets.setItems(new CommunicationTargetDAOImpl().findTargetsOfCommunication(id));
            if (expands.contains("targets.items.additionalRecipients")) {
                // Runs one recipient query per target, ordered by id.
                for (CommunicationTarget t : targets.getItems()) {
                    t.setAdditionalRecipients((List<CommunicationAdditionalRecipient>) getJdbcTemplate().query(
                        "SELECT * FROM tra_communication_additional_recipients WHERE target_id = ? ORDER BY id",
                        new Object[] { t.getId() }, new AdditionalRecipientRowMapper()));
                }
            }
            c.setTargets(targets);
        }
        return c;
    }

    static Timestamp ts(java.util.Date d) {
        return DataUtils.getDBTimestampFromJavaDate(d);
    }

    /**
     * Builds the bind list for an IN clause: placeholders(3) gives "?, ?, ?", and 0 gives "",
     * which callers guard against.
     */
    static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    /**
     * Copies the array with one extra slot at the end; here it adds created_by as the last bind
     * value of the target INSERT.
     */
    private static Object[] append(Object[] values, Object v) {
        Object[] all = new Object[values.length + 1];
        System.arraycopy(values, 0, all, 0, values.length);
        all[values.length] = v;
        return all;
    }
}
