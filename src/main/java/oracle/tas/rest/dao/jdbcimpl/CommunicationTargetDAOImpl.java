/*
 * Reads communication targets. Every query maps rows with CommunicationTargetRowMapper and orders
 * by created_on, then id. findTargets builds a filtered, paged query whose filters are optional.
 * findTargetsOfCommunication returns an unpaged list, which CommunicationRecipientDAOImpl.find
 * uses to pair enrollments with targets.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.CommunicationTargetDAO;
import oracle.tas.rest.dao.CommunicationTargetFilter;
import oracle.tas.rest.model.CommunicationTarget;
import oracle.tas.rest.model.CommunicationTargets;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditServiceInstance;
import oracle.tas.rest.model.Notification;
import oracle.tas.rest.model.Subscription;

/**
 * Targets belong to a communication; the targets of a message are those of its communication.
 */
public class CommunicationTargetDAOImpl extends JdbcDAOImpl implements CommunicationTargetDAO {

    /**
     * Linked subscription, credit entitlement instance, credit service instance and notification
     * become stubs carrying only their ids. A null status stays null; any other value must name a
     * status constant, or valueOf throws.
     */
    static class CommunicationTargetRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CommunicationTarget t = new CommunicationTarget();
            t.setId(rs.getString("id"));
            t.setCommunicationId(rs.getString("communication_id"));
            if (rs.getString("subscription_id") != null) {
                t.setSubscription(new Subscription());
                t.getSubscription().setId(rs.getString("subscription_id"));
            }
            if (rs.getString("cesi_id") != null) {
                t.setCreditEntitlementServiceInstance(new CreditEntitlementServiceInstance());
                t.getCreditEntitlementServiceInstance().setId(rs.getString("cesi_id"));
            }
            if (rs.getString("csi_id") != null) {
                t.setCreditServiceInstance(new CreditServiceInstance());
                t.getCreditServiceInstance().setId(rs.getString("csi_id"));
            }
            if (rs.getString("notification_id") != null) {
                t.setNotification(new Notification());
                t.getNotification().setId(rs.getString("notification_id"));
            }
            t.setCreatedBy(rs.getString("created_by"));
            t.setCreatedOn(rs.getTimestamp("created_on"));
            t.setStartDate(rs.getTimestamp("start_date"));
            t.setResolvedOn(rs.getTimestamp("resolved_on"));
            t.setComponentName(rs.getString("component_name"));
            t.setComponentId(rs.getString("component_id"));
            t.setComponentType(rs.getString("component_type"));
            t.setStatus(rs.getString("status") == null ? null
                : CommunicationTarget.CommunicationTargetStatus.valueOf(rs.getString("status")));
            t.setStatusInfo(rs.getString("status_info"));
            return t;
        }
    }

    /**
     * Filters by target id, by message (the targets of its communication) and by service: targets
     * whose subscription has that service type or whose credit entitlement (direct or through the
     * credit service instance) has that service name. Null filter values do not filter.
     */
    public CommunicationTargets findTargets(CommunicationTargetFilter filter, Projection p) {
        // WHERE 1 = 1 lets each optional filter be appended with AND, while the arguments keep
        // placeholder order.
        StringBuilder sql = new StringBuilder("SELECT t.* FROM tra_communication_targets t WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (filter.getId() != null) {
            sql.append(" AND t.id = ?");
            args.add(filter.getId());
        }
        if (filter.getMessageId() != null) {
            // For an unknown message id the subquery yields NULL, the comparison is never true,
            // and no targets are returned.
            sql.append(" AND t.communication_id = (SELECT m.communication_id FROM tra_communication_messages m WHERE m.id = ?)");
            args.add(filter.getMessageId());
        }
        if (filter.getServiceId() != null) {
            // The service id is compared with a subscription's service_type and with a credit
            // entitlement's service_name. The LEFT JOIN keeps entitlements that have no credit
            // service instance, so a cesi target still matches. A csi target matches through its
            // instance's entitlement.
            sql.append(" AND (EXISTS (SELECT 1 FROM tra_subscriptions s WHERE s.id = t.subscription_id AND s.service_type = ?)"
                + " OR EXISTS (SELECT 1 FROM tra_credit_entitlement_service_instances e"
                + " LEFT JOIN tra_credit_service_instances c ON c.credit_entitlement_service_instance_id = e.id"
                + " WHERE (e.id = t.cesi_id OR c.id = t.csi_id) AND e.service_name = ?))");
            // Bound twice because the clause above has two placeholders.
            args.add(filter.getServiceId());
            args.add(filter.getServiceId());
        }
        // The id breaks ties between equal created_on values, so the order between pages stays
        // fixed.
        sql.append(" ORDER BY t.created_on, t.id");
        return queryPage(new CommunicationTargets(), sql.toString(), args, new CommunicationTargetRowMapper(), p);
    }

    /**
     * Unpaged, and in the same order as findTargets, so copies that find builds per target come
     * out in target order.
     */
    @SuppressWarnings("unchecked")
    List<CommunicationTarget> findTargetsOfCommunication(String communicationId) {
        return (List<CommunicationTarget>) getJdbcTemplate().query(
            "SELECT * FROM tra_communication_targets WHERE communication_id = ? ORDER BY created_on, id",
            new Object[] { communicationId }, new CommunicationTargetRowMapper());
    }
}
