/*
 * Serves two jobs. The first lists the recipients of message batches a page at a time; when a
 * message is given, find attaches each recipient's enrollments. Message, communication and service
 * enrollments become one copy per matching target, and instance or target enrollments are paired
 * with the target they point at. The second keeps ADMIN recipients in step with the identity cache
 * using four queries that share column names: EXPECTED_USERS against ACTUAL_USERS, and
 * EXPECTED_ENROLLMENTS against ACTUAL_ENROLLMENTS. syncIdmUsers compares them with EXCEPT to list
 * the domains that differ. syncAdminsToRecipients reconciles one such domain id by inserting,
 * updating and deleting rows.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.CommunicationRecipientDAO;
import oracle.tas.rest.dao.CommunicationRecipientFilter;
import oracle.tas.rest.dao.CommunicationTargetFilter;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.CommunicationMessage;
import oracle.tas.rest.model.CommunicationRecipient;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientBrevity;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;
import oracle.tas.rest.model.CommunicationRecipientEnrollment;
import oracle.tas.rest.model.CommunicationRecipients;
import oracle.tas.rest.model.CommunicationTarget;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditServiceInstance;
import oracle.tas.rest.model.Service;
import oracle.tas.rest.model.Subscription;

import org.springframework.beans.BeanUtils;

/**
 * Recipients of message batches with their enrollments, and the ADMIN recipients kept in step
 * with the identity cache: one per identity domain and administrator user (idm_cache_user_role
 * with an admin flag), enrolled (EMAIL, DIGEST) to each subscription, credit entitlement or
 * credit service instance the user administers, a domain administrator to every subscription of
 * the domain.
 */
public class CommunicationRecipientDAOImpl extends JdbcDAOImpl implements CommunicationRecipientDAO {

    /** Identity domains one syncIdmUsers call returns at most. */
    private static final int DOMAINS_PER_SYNC = 100;

    /**
     * Any one of the four flags makes a user an administrator. Only EXPECTED_USERS uses this whole
     * set; EXPECTED_ENROLLMENTS treats domain admins in a branch of their own.
     */
    private static final String ADMIN_ROLE = "(r.is_domain_admin OR r.is_admin OR r.is_entitlement_admin"
        + " OR r.is_service_entitlement_admin)";
    /**
     * Requires the role's user to exist in the cache of the same domain, with names compared
     * case-insensitively. Because of this, every user with an expected enrollment is also an
     * expected user, so syncAdminsToRecipients always has a recipient id for the enrollments it
     * inserts.
     */
    private static final String CACHED_USER = "EXISTS (SELECT 1 FROM idm_cache_user u WHERE u.identity_domain_name"
        + " = r.identity_domain_name AND upper(u.user_name) = upper(r.user_name))";

    /** Administrators of the identity cache: domain_id, user_key, email, display_name, user_name. */
    private static final String EXPECTED_USERS = "SELECT DISTINCT d.id domain_id, upper(u.user_name) user_key, u.email,"
        + " u.display_name, u.user_name FROM tra_identity_domains d JOIN idm_cache_user u ON u.identity_domain_name = d.name"
        + " WHERE EXISTS (SELECT 1 FROM idm_cache_user_role r WHERE r.identity_domain_name = u.identity_domain_name"
        + " AND upper(r.user_name) = upper(u.user_name) AND " + ADMIN_ROLE + ")";
    /**
     * The aliases match EXPECTED_USERS, so the two can be compared column by column. first_name is
     * compared with display_name because inserts store the display name there. The extra id column
     * is what syncAdminsToRecipients updates and deletes by; syncIdmUsers projects it away.
     */
    private static final String ACTUAL_USERS = "SELECT idm_identity_domain_id domain_id, upper(idm_user_name) user_key,"
        + " email_address email, first_name display_name, id FROM tra_communication_recipients WHERE type = 'ADMIN'";

    /** Enrollments due from the identity cache: domain_id, user_key, enroll_key ("sub:", "cesi:", "csi:" + id). */
    private static final String EXPECTED_ENROLLMENTS = "SELECT d.id domain_id, upper(r.user_name) user_key,"
        + " CASE WHEN r.cloud_credit_service_instance_id IS NOT NULL"
        + " THEN 'csi:' || regexp_replace(r.cloud_credit_service_instance_id, '^[^:]*:', '')"
        + " WHEN r.entitlement_id IS NOT NULL THEN 'cesi:' || regexp_replace(r.entitlement_id, '^[^:]*:', '')"
        + " ELSE 'sub:' || regexp_replace(r.subscription_id, '^[^:]*:', '') END enroll_key"
        + " FROM tra_identity_domains d JOIN idm_cache_user_role r ON r.identity_domain_name = d.name"
        + " WHERE (r.is_admin OR r.is_entitlement_admin OR r.is_service_entitlement_admin) AND " + CACHED_USER
        + " AND COALESCE(r.cloud_credit_service_instance_id, r.entitlement_id, r.subscription_id) IS NOT NULL"
        + " UNION SELECT d.id, upper(r.user_name), 'sub:' || s.id FROM tra_identity_domains d"
        + " JOIN idm_cache_user_role r ON r.identity_domain_name = d.name AND r.is_domain_admin AND " + CACHED_USER
        + " JOIN tra_subscriptions s ON s.identity_domain_id = d.id";
    /**
     * Builds enroll_key with the same precedence as EXPECTED_ENROLLMENTS (csi before cesi before
     * sub), so keys built from equal instances are equal strings. The expected side strips
     * everything up to the first colon from cache ids, so "abc:42" becomes "sub:42" to match a
     * stored "42". Enrollments with none of the three ids (target, service, message or
     * communication enrollments) are left out, so syncing never deletes them.
     */
    private static final String ACTUAL_ENROLLMENTS = "SELECT r.idm_identity_domain_id domain_id, upper(r.idm_user_name) user_key,"
        + " CASE WHEN e.csi_id IS NOT NULL THEN 'csi:' || e.csi_id WHEN e.cesi_id IS NOT NULL THEN 'cesi:' || e.cesi_id"
        + " ELSE 'sub:' || e.subscription_id END enroll_key, e.id FROM tra_communication_recipients r"
        + " JOIN tra_communication_recipient_enrollments e ON e.recipient_id = r.id"
        + " WHERE r.type = 'ADMIN' AND COALESCE(e.csi_id, e.cesi_id, e.subscription_id) IS NOT NULL";

    /**
     * Maps a full recipient row. The type must be the name of an enum constant: Enum.valueOf
     * throws on an unknown or null name.
     */
    static class RecipientRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CommunicationRecipient r = new CommunicationRecipient();
            r.setId(rs.getString("id"));
            r.setType(CommunicationRecipient.CommunicationRecipientType.valueOf(rs.getString("type")));
            r.setIdmUserName(rs.getString("idm_user_name"));
            r.setIdmIdentityDomainId(rs.getString("idm_identity_domain_id"));
            r.setIdmIdentityDomainName(rs.getString("idm_identity_domain_name"));
            r.setIdmDataCenterId(rs.getString("idm_data_center_id"));
            r.setFirstName(rs.getString("first_name"));
            r.setMiddleName(rs.getString("middle_name"));
            r.setLastName(rs.getString("last_name"));
            r.setEmailAddress(rs.getString("email_address"));
            r.setSmsAddress(rs.getString("sms_address"));
            r.setPhone(rs.getString("phone"));
            r.setUrl(rs.getString("url"));
            r.setTimezone(rs.getString("timezone"));
            r.setLocale(rs.getString("locale"));
            r.setCreatedBy(rs.getString("created_by"));
            r.setCreatedOn(rs.getTimestamp("created_on"));
            r.setModifiedBy(rs.getString("modified_by"));
            r.setModifiedOn(rs.getTimestamp("modified_on"));
            // Starts each recipient with an empty mutable list, which find appends to. Recipients
            // read without a message id keep it empty.
            r.setEnrollments(new ArrayList<CommunicationRecipientEnrollment>());
            return r;
        }
    }

    /**
     * Each non-null foreign key becomes a stub object that carries only its id. find later swaps
     * target stubs for fully read targets.
     */
    static class EnrollmentRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CommunicationRecipientEnrollment e = new CommunicationRecipientEnrollment();
            e.setId(rs.getString("id"));
            e.setRecipientId(rs.getString("recipient_id"));
            if (rs.getString("target_id") != null) {
                e.setEnrollmentTarget(new CommunicationTarget());
                e.getEnrollmentTarget().setId(rs.getString("target_id"));
            }
            if (rs.getString("subscription_id") != null) {
                e.setEnrollmentSubscription(new Subscription());
                e.getEnrollmentSubscription().setId(rs.getString("subscription_id"));
            }
            if (rs.getString("cesi_id") != null) {
                e.setEnrollmentCreditEntitlementServiceInstance(new CreditEntitlementServiceInstance());
                e.getEnrollmentCreditEntitlementServiceInstance().setId(rs.getString("cesi_id"));
            }
            if (rs.getString("csi_id") != null) {
                e.setEnrollmentCreditServiceInstance(new CreditServiceInstance());
                e.getEnrollmentCreditServiceInstance().setId(rs.getString("csi_id"));
            }
            if (rs.getString("service_id") != null) {
                e.setEnrollmentService(new Service());
                e.getEnrollmentService().setId(rs.getString("service_id"));
            }
            if (rs.getString("message_id") != null) {
                e.setEnrollmentMessage(new CommunicationMessage());
                e.getEnrollmentMessage().setId(rs.getString("message_id"));
            }
            if (rs.getString("communication_id") != null) {
                e.setEnrollmentCommunication(new Communication());
                e.getEnrollmentCommunication().setId(rs.getString("communication_id"));
            }
            // channel and brevity must hold enum constant names, or valueOf throws.
            e.setChannel(CommunicationRecipientChannel.valueOf(rs.getString("channel")));
            e.setBrevity(CommunicationRecipientBrevity.valueOf(rs.getString("brevity")));
            e.setCreatedBy(rs.getString("created_by"));
            e.setCreatedOn(rs.getTimestamp("created_on"));
            e.setModifiedBy(rs.getString("modified_by"));
            e.setModifiedOn(rs.getTimestamp("modified_on"));
            return e;
        }
    }

    /**
     * The recipients of the filter's message batches (batch number null: all batches), ordered
     * by id. With a message, each recipient carries its enrollments that concern the message, each
     * with the message target it concerns: an enrollment to a target, subscription, credit
     * entitlement or credit service instance when a target of the message is that instance; an
     * enrollment to the message or its communication once per target, one to a service once per
     * target of that service. Enrollments come in the order of what they enroll to, so that equal
     * sets come in one order.
     */
    @SuppressWarnings("unchecked")
    public CommunicationRecipients find(CommunicationRecipientFilter filter, Projection p) {
        // The IN subquery counts a recipient once even when it belongs to several batches. WHERE 1
        // = 1 lets each optional filter be appended with AND.
        StringBuilder sql = new StringBuilder("SELECT r.* FROM tra_communication_recipients r WHERE r.id IN"
            + " (SELECT br.recipient_id FROM tra_communication_batch_recipients br"
            + " JOIN tra_communication_message_batches b ON b.id = br.batch_id WHERE 1 = 1");
        // Arguments are added in the same order as their placeholders.
        List<Object> args = new ArrayList<Object>();
        if (filter.getMessageId() != null) {
            sql.append(" AND b.message_id = ?");
            args.add(filter.getMessageId());
        }
        if (filter.getBatchNumber() != null) {
            sql.append(" AND b.batch_number = ?");
            args.add(filter.getBatchNumber());
        }
        // Closes the subquery. Ordering by id gives pages a fixed order.
        sql.append(") ORDER BY r.id");
        CommunicationRecipients recipients =
            queryPage(new CommunicationRecipients(), sql.toString(), args, new RecipientRowMapper(), p);
        // Without a message id, or when the page is empty, no enrollments are loaded and every
        // list stays empty.
        if (filter.getMessageId() == null || recipients.getItems().isEmpty()) {
            return recipients;
        }
        // Lets each enrollment row be attached to its recipient in one lookup.
        Map<String, CommunicationRecipient> byId = new HashMap<String, CommunicationRecipient>();
        for (CommunicationRecipient r : recipients.getItems()) {
            byId.put(r.getId(), r);
        }
        // Loads the enrollments of this page's recipients only. Ids are bound from the key set;
        // their order does not matter inside IN.
        List<CommunicationRecipientEnrollment> enrollments = (List<CommunicationRecipientEnrollment>) getJdbcTemplate().query(
            "SELECT * FROM tra_communication_recipient_enrollments WHERE recipient_id IN ("
                + CommunicationDAOImpl.placeholders(byId.size()) + ") ORDER BY recipient_id, target_id, subscription_id, cesi_id,"
                + " csi_id, service_id, message_id, communication_id, id",
            byId.keySet().toArray(), new EnrollmentRowMapper());
        // If the message no longer exists, the recipients come back with empty enrollment lists.
        CommunicationMessage message = new CommunicationMessageDAOImpl().findById(filter.getMessageId(), p);
        if (message == null) {
            return recipients;
        }
        // All targets of the message's communication, ordered by created_on and id. Every
        // enrollment on this message is matched against this one list.
        List<CommunicationTarget> targets = new CommunicationTargetDAOImpl().findTargetsOfCommunication(message.getCommunicationId());
        // Keyed by service id, so each service's targets are queried at most once per call.
        Map<String, Collection<CommunicationTarget>> serviceTargets = new HashMap<String, Collection<CommunicationTarget>>();
        for (CommunicationRecipientEnrollment e : enrollments) {
            Collection<CommunicationRecipientEnrollment> recipientEnrollments = byId.get(e.getRecipientId()).getEnrollments();
            // These three kinds are not tied to one instance, so they are expanded over targets
            // rather than matched to one.
            if (e.getEnrollmentMessage() != null || e.getEnrollmentCommunication() != null || e.getEnrollmentService() != null) {
                // A service enrollment always counts, and its targets are narrowed below. A
                // message or communication enrollment counts only when it names this message or
                // this message's communication.
                boolean concerned = e.getEnrollmentService() != null
                    || (e.getEnrollmentMessage() != null && e.getEnrollmentMessage().getId().equals(message.getId()))
                    || (e.getEnrollmentCommunication() != null
                        && e.getEnrollmentCommunication().getId().equals(message.getCommunicationId()));
                if (!concerned) {
                    continue;
                }
                // Message and communication enrollments apply to every target of the
                // communication.
                Collection<CommunicationTarget> ts = targets;
                if (e.getEnrollmentService() != null) {
                    ts = serviceTargets.get(e.getEnrollmentService().getId());
                    if (ts == null) {
                        CommunicationTargetFilter tf = new CommunicationTargetFilter();
                        tf.setMessageId(message.getId());
                        tf.setServiceId(e.getEnrollmentService().getId());
                        // Targets of this message whose subscription or credit entitlement has
                        // that service; see findTargets.
                        ts = new CommunicationTargetDAOImpl().findTargets(tf, Projection.getDefault()).getItems();
                        serviceTargets.put(e.getEnrollmentService().getId(), ts);
                    }
                }
                // Adds one copy per target, so a communication enrollment over 3 targets yields 3
                // enrollments that differ only in target. With no targets it yields none.
                // copyProperties copies the field values into a new object, and only the target is
                // then replaced.
                for (CommunicationTarget t : ts) {
                    CommunicationRecipientEnrollment copy = new CommunicationRecipientEnrollment();
                    BeanUtils.copyProperties(e, copy);
                    copy.setEnrollmentTarget(t);
                    recipientEnrollments.add(copy);
                }
            } else {
                // Swaps the id-only stub for the full target read above. It becomes null when the
                // target is not among this communication's targets.
                if (e.getEnrollmentTarget() != null) {
                    e.setEnrollmentTarget(find(targets, e.getEnrollmentTarget().getId()));
                }
                // The enrollment and each target are reduced to a service-instance id by the same
                // model method; see serviceInstanceId. An enrollment is added at most once, for
                // the first target that matches, and is dropped when none matches.
                String sid = e.getEnrollmentServiceInstanceId();
                for (CommunicationTarget t : targets) {
                    if (sid != null && sid.equals(serviceInstanceId(t))) {
                        // A target found above is kept; otherwise the matching target is attached.
                        if (e.getEnrollmentTarget() == null) {
                            e.setEnrollmentTarget(t);
                        }
                        recipientEnrollments.add(e);
                        break;
                    }
                }
            }
        }
        return recipients;
    }

    /**
     * Linear search by id; returns null when no target has it. Each target must have a non-null
     * id.
     */
    private static CommunicationTarget find(Collection<CommunicationTarget> targets, String id) {
        for (CommunicationTarget t : targets) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Wraps the target in a throwaway enrollment so that targets and enrollments are reduced to an
     * instance id by one and the same derivation.
     */
    private static String serviceInstanceId(CommunicationTarget t) {
        CommunicationRecipientEnrollment e = new CommunicationRecipientEnrollment();
        e.setEnrollmentTarget(t);
        return e.getEnrollmentServiceInstanceId();
    }

    /**
     * Ids of identity domains (at most DOMAINS_PER_SYNC) whose ADMIN recipients or their
     * enrollments differ from the identity cache.
     */
    public Collection<String> syncIdmUsers() {
        // Projects both sides onto the compared columns only. This drops ACTUAL_USERS' id and
        // EXPECTED_USERS' user_name, which would otherwise make every row differ.
        String users = "SELECT domain_id, user_key, email, display_name FROM (%s) x";
        String enrollments = "SELECT domain_id, user_key, enroll_key FROM (%s) x";
        String eu = String.format(users, EXPECTED_USERS), au = String.format(users, ACTUAL_USERS);
        String ee = String.format(enrollments, EXPECTED_ENROLLMENTS), ae = String.format(enrollments, ACTUAL_ENROLLMENTS);
        // Computes the difference in both directions, so a domain is listed for a missing, extra
        // or changed user or enrollment row. Once syncAdminsToRecipients has made a domain's rows
        // match, the domain drops out of both differences. Rows with no domain id are skipped.
        // UNION removes duplicate ids, and ordering by id before LIMIT returns the lowest-numbered
        // differing domains first.
        return getJdbcTemplate().queryForList("SELECT DISTINCT domain_id FROM ("
            + "(" + eu + " EXCEPT " + au + ") UNION ALL (" + au + " EXCEPT " + eu + ")) d WHERE domain_id IS NOT NULL"
            + " UNION SELECT DISTINCT domain_id FROM ("
            + "(" + ee + " EXCEPT " + ae + ") UNION ALL (" + ae + " EXCEPT " + ee + ")) e WHERE domain_id IS NOT NULL"
            + " ORDER BY domain_id LIMIT ?", String.class, DOMAINS_PER_SYNC);
    }

    /**
     * Brings the ADMIN recipients of the identity domain (of one user, or all with a null user
     * name) and their instance enrollments in line with the identity cache: adds the missing ones,
     * updates email and name, removes those no longer administrators or enrolled.
     */
    public void syncAdminsToRecipients(String identityDomainId, String userName) {
        // Compares the upper-cased stored key with the upper-cased argument, so the user name
        // matches in any case. The order of the arguments follows the placeholders: domain first,
        // then user.
        String userFilter = userName == null ? "" : " AND user_key = upper(?)";
        Object[] args = userName == null ? new Object[] { identityDomainId } : new Object[] { identityDomainId, userName };
        // Maps user_key to { user_name, email, display_name }. A LinkedHashMap keeps the read
        // order for the inserts. A key read in several rows keeps the last one.
        final Map<String, String[]> expected = new LinkedHashMap<String, String[]>();
        getJdbcTemplate().query("SELECT * FROM (" + EXPECTED_USERS + ") x WHERE domain_id = ?" + userFilter, args,
            (ResultSet rs) -> {
                expected.put(rs.getString("user_key"),
                             new String[] { rs.getString("user_name"), rs.getString("email"), rs.getString("display_name") });
            });
        // Maps user_key to { recipient id, email, display_name }. Entries still left after the
        // loop below are recipients no longer backed by the cache.
        final Map<String, String[]> actual = new HashMap<String, String[]>();
        getJdbcTemplate().query("SELECT * FROM (" + ACTUAL_USERS + ") x WHERE domain_id = ?" + userFilter, args,
            (ResultSet rs) -> {
                actual.put(rs.getString("user_key"),
                           new String[] { rs.getString("id"), rs.getString("email"), rs.getString("display_name") });
            });
        // Recorded as created_by and modified_by on every row written here.
        String user = CommunicationDAOImpl.currentUser();
        // When the domain row is missing, the empty map makes its name and data center insert as
        // null.
        Map<String, Object> domain = getJdbcTemplate().queryForList("SELECT name, data_center_id FROM tra_identity_domains"
            + " WHERE id = ?", identityDomainId).stream().findFirst().orElse(new HashMap<String, Object>());
        // Maps user_key to recipient id for both new and kept recipients. Users are reconciled
        // before enrollments so this map already holds the ids of newly inserted recipients.
        Map<String, String> recipientIds = new HashMap<String, String>();
        for (Map.Entry<String, String[]> e : expected.entrySet()) {
            String[] exp = e.getValue();
            String[] act = actual.remove(e.getKey());
            if (act == null) {
                String id = UUID.randomUUID().toString();
                getJdbcTemplate().update("INSERT INTO tra_communication_recipients (id, type, idm_user_name, idm_identity_domain_id,"
                    + " idm_identity_domain_name, idm_data_center_id, first_name, email_address, created_by, modified_by)"
                    + " VALUES (?, 'ADMIN', ?, ?, ?, ?, ?, ?, ?, ?)", id, exp[0], identityDomainId, domain.get("name"),
                    domain.get("data_center_id"), exp[2], exp[1], user, user);
                recipientIds.put(e.getKey(), id);
            } else {
                // A null-safe comparison of email and display name. Only a real change is written,
                // so modified_on moves only then. user_name is not rewritten.
                if (!equal(exp[1], act[1]) || !equal(exp[2], act[2])) {
                    getJdbcTemplate().update("UPDATE tra_communication_recipients SET email_address = ?, first_name = ?,"
                        + " modified_by = ?, modified_on = now() WHERE id = ?", exp[1], exp[2], user, act[0]);
                }
                recipientIds.put(e.getKey(), act[0]);
            }
        }
        // Deletes recipients that are no longer administrators in the cache. Enrollments are read
        // after this step, so theirs are not in actualEnrollments.
        for (String[] gone : actual.values()) {
            getJdbcTemplate().update("DELETE FROM tra_communication_recipients WHERE id = ?", gone[0]);
        }

        // Each key is "user_key enroll_key", for example "USER1 sub:42", so both sides compare as
        // plain strings.
        final Set<String> expectedEnrollments = new HashSet<String>();
        getJdbcTemplate().query("SELECT * FROM (" + EXPECTED_ENROLLMENTS + ") x WHERE domain_id = ?" + userFilter, args,
            (ResultSet rs) -> {
                expectedEnrollments.add(rs.getString("user_key") + " " + rs.getString("enroll_key"));
            });
        final Map<String, String> actualEnrollments = new HashMap<String, String>();
        getJdbcTemplate().query("SELECT * FROM (" + ACTUAL_ENROLLMENTS + ") x WHERE domain_id = ?" + userFilter, args,
            (ResultSet rs) -> {
                actualEnrollments.put(rs.getString("user_key") + " " + rs.getString("enroll_key"), rs.getString("id"));
            });
        for (String key : expectedEnrollments) {
            // remove returning null means the enrollment is missing. Whatever remains in
            // actualEnrollments after the loop is surplus and deleted below.
            if (actualEnrollments.remove(key) == null) {
                // Splits "USER1 sub:42" at the first space into "USER1" and "sub:42", then at the
                // first colon into "sub" and "42". The id goes into the one column that matches
                // its kind, and new enrollments default to EMAIL and DIGEST.
                String[] userAndInstance = key.split(" ", 2);
                String[] kindAndId = userAndInstance[1].split(":", 2);
                getJdbcTemplate().update("INSERT INTO tra_communication_recipient_enrollments (id, recipient_id, subscription_id,"
                    + " cesi_id, csi_id, channel, brevity, created_by, modified_by) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    UUID.randomUUID().toString(), recipientIds.get(userAndInstance[0]),
                    "sub".equals(kindAndId[0]) ? kindAndId[1] : null, "cesi".equals(kindAndId[0]) ? kindAndId[1] : null,
                    "csi".equals(kindAndId[0]) ? kindAndId[1] : null, CommunicationRecipientChannel.EMAIL.name(),
                    CommunicationRecipientBrevity.DIGEST.name(), user, user);
            }
        }
        for (String id : actualEnrollments.values()) {
            getJdbcTemplate().update("DELETE FROM tra_communication_recipient_enrollments WHERE id = ?", id);
        }
    }

    /**
     * Null-safe equality: two nulls count as equal.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
