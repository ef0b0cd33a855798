package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.dao.NotificationDAO;
import oracle.tas.rest.dao.NotificationFilter;
import oracle.tas.rest.model.Notifications;

public class NotificationDAOImpl extends BaseDAOImpl implements NotificationDAO {
    public Notifications findNotifications(NotificationFilter filter, Projection p) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
