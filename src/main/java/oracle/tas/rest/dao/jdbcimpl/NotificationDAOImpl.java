/*
 * Pages through notifications, then fills in their entities with a second query. findNotifications
 * builds the filtered, ordered page through queryPage. loadEntities indexes that page by id, reads
 * all entities for those ids in one query, and appends each entity to its notification's list,
 * which the row mapper created empty. Each entity's communication id comes from a correlated
 * subquery that follows the naming rule in the class comment.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.common.utils.OrderBy;
import oracle.tas.rest.dao.NotificationDAO;
import oracle.tas.rest.dao.NotificationFilter;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.Notification;
import oracle.tas.rest.model.NotificationEntity;
import oracle.tas.rest.model.Notifications;
import oracle.tas.rest.model.Subscription;

/**
 * TAS notification events with their entities. The communication of an entity is the one with
 * a target raised by the notification for the entity's subscription, named after the entity as
 * EventToCustomerCommunicationTask names it (NOTIF-notificationId-entityId).
 */
public class NotificationDAOImpl extends JdbcDAOImpl implements NotificationDAO {

    static class NotificationRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            Notification n = new Notification();
            n.setId(rs.getString("id"));
            n.setEventType(rs.getString("event_type"));
            n.setStatus(rs.getString("status"));
            n.setDescription(rs.getString("description"));
            n.setDetails(rs.getString("details"));
            n.setStartTime(rs.getTimestamp("start_time"));
            n.setEndTime(rs.getTimestamp("end_time"));
            // The list starts empty so loadEntities can append without null checks, and a
            // notification with no entities keeps an empty list.
            n.setEntities(new ArrayList<NotificationEntity>());
            return n;
        }
    }

    /**
     * Notifications modified within the filter's range (bounds included, a null bound is open),
     * ordered by the projection's order bys (modifiedOn only), else by modifiedOn ascending.
     */
    public Notifications findNotifications(NotificationFilter filter, Projection p) {
        StringBuilder sql = new StringBuilder("SELECT * FROM tra_notifications WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        Date[] range = filter.getModifiedOnRange();
        // range[0] is the lower bound and range[1] the upper. Each is bound as a timestamp through
        // CommunicationDAOImpl.ts only when present, and a null array applies no time filter.
        if (range != null && range[0] != null) {
            sql.append(" AND modified_on >= ?");
            args.add(CommunicationDAOImpl.ts(range[0]));
        }
        if (range != null && range.length > 1 && range[1] != null) {
            sql.append(" AND modified_on <= ?");
            args.add(CommunicationDAOImpl.ts(range[1]));
        }
        String order = "modified_on";
        // Only an order by named modifiedOn with descending direction changes the order. Other
        // names are ignored, and ascending keeps the default. Example: modifiedOn descending gives
        // ORDER BY modified_on DESC, id.
        if (p.getOrderBys() != null) {
            for (OrderBy o : p.getOrderBys()) {
                if ("modifiedOn".equals(o.getName()) && !o.isAsc()) {
                    order = "modified_on DESC";
                }
            }
        }
        sql.append(" ORDER BY ").append(order).append(", id");
        Notifications notifications = queryPage(new Notifications(), sql.toString(), args, new NotificationRowMapper(), p);
        // Entities are loaded after paging and only for the rows of this page, so LIMIT counts
        // notifications, not entities.
        loadEntities(notifications);
        return notifications;
    }

    private void loadEntities(Notifications notifications) {
        final Map<String, Notification> byId = new HashMap<String, Notification>();
        for (Notification n : notifications.getItems()) {
            byId.put(n.getId(), n);
        }
        // An empty page returns here, before a query whose IN list would be empty.
        if (byId.isEmpty()) {
            return;
        }
        List<Object> ids = new ArrayList<Object>(byId.keySet());
        // min picks one communication when several targets match and gives null when none do. IS
        // NOT DISTINCT FROM lets a null subscription match a target whose subscription is also
        // null. Example: entity e7 of notification n1 needs a communication named NOTIF-n1-e7.
        getJdbcTemplate().query("SELECT e.notification_id, e.entity_id, e.subscription_id,"
            + " (SELECT min(t.communication_id) FROM tra_communication_targets t WHERE t.notification_id = e.notification_id"
            + " AND t.subscription_id IS NOT DISTINCT FROM e.subscription_id AND EXISTS (SELECT 1 FROM tra_communications c"
            + " WHERE c.id = t.communication_id AND c.name = 'NOTIF-' || e.notification_id || '-' || e.entity_id))"
            + " communication_id"
            + " FROM tra_notification_entities e WHERE e.notification_id IN (" + CommunicationDAOImpl.placeholders(ids.size())
            + ") ORDER BY e.notification_id, e.entity_id", ids.toArray(), (ResultSet rs) -> {
                // As a ResultSetExtractor, the lambda advances the result set itself. It returns
                // null because the results go into the notifications already held in byId.
                while (rs.next()) {
                    NotificationEntity ne = new NotificationEntity();
                    ne.setEntityId(rs.getString("entity_id"));
                    if (rs.getString("subscription_id") != null) {
                        ne.setSubscription(new Subscription());
                        ne.getSubscription().setId(rs.getString("subscription_id"));
                    }
                    if (rs.getString("communication_id") != null) {
                        ne.setCommunication(new Communication());
                        ne.getCommunication().setId(rs.getString("communication_id"));
                    }
                    // The IN list holds only keys of byId, so the lookup always finds a
                    // notification. Entities arrive ordered by entity_id within each notification
                    // and are appended in that order.
                    byId.get(rs.getString("notification_id")).getEntities().add(ne);
                }
                return null;
            });
    }
}
