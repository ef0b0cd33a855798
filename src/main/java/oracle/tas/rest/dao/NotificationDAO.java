/*
 * Finds notifications by NotificationFilter, paged by a Projection.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.Notifications;

public interface NotificationDAO {
    Notifications findNotifications(NotificationFilter filter, Projection p);
}
