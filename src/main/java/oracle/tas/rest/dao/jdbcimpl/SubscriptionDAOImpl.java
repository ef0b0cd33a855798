/*
 * Reads subscription ids from tra_subscriptions, optionally for one identity domain only, and
 * returns them as one page of Subscriptions through the inherited queryPage.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.SubscriptionDAO;
import oracle.tas.rest.dao.SubscriptionFilter;
import oracle.tas.rest.model.Subscription;
import oracle.tas.rest.model.Subscriptions;

public class SubscriptionDAOImpl extends JdbcDAOImpl implements SubscriptionDAO {

    static class SubscriptionRowMapper extends BaseRowMapperImpl {
        /**
         * Only the id column is selected, so each mapped Subscription carries just its id.
         */
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            Subscription s = new Subscription();
            s.setId(rs.getString("id"));
            return s;
        }
    }

    public Subscriptions findSubscriptions(SubscriptionFilter filter, Projection p) {
        // WHERE 1 = 1 lets each optional filter be appended with a plain AND.
        StringBuilder sql = new StringBuilder("SELECT id FROM tra_subscriptions WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (filter.getIdentitydomainId() != null) {
            sql.append(" AND identity_domain_id = ?");
            args.add(filter.getIdentitydomainId());
        }
        // Ordering by created_on and then id fixes the order even when creation times are equal,
        // so repeated page queries see rows in the same sequence.
        sql.append(" ORDER BY created_on, id");
        return queryPage(new Subscriptions(), sql.toString(), args, new SubscriptionRowMapper(), p);
    }
}
