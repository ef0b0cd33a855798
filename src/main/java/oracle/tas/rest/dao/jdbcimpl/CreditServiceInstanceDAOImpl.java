/*
 * Reads credit service instances in pages, optionally limited to one identity domain, and maps
 * each row to a CreditServiceInstance. The query is ordered and then paged by queryPage. The row
 * mapper builds the nested references only from their id columns.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.CreditServiceInstanceDAO;
import oracle.tas.rest.dao.CreditServiceInstanceFilter;
import oracle.tas.rest.model.Admin;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditServiceInstance;
import oracle.tas.rest.model.CreditServiceInstances;
import oracle.tas.rest.model.Subscription;

public class CreditServiceInstanceDAOImpl extends JdbcDAOImpl implements CreditServiceInstanceDAO {

    static class CreditServiceInstanceRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CreditServiceInstance o = new CreditServiceInstance();
            o.setId(rs.getString("id"));
            // The subscription, entitlement and admin contact objects are each created only when
            // their column is non-null. A missing link therefore shows as a null reference, not as
            // an empty object holding a null id.
            if (rs.getString("subscription_id") != null) {
                o.setSubscription(new Subscription());
                o.getSubscription().setId(rs.getString("subscription_id"));
            }
            if (rs.getString("credit_entitlement_service_instance_id") != null) {
                o.setCreditEntitlementServiceInstance(new CreditEntitlementServiceInstance());
                o.getCreditEntitlementServiceInstance().setId(rs.getString("credit_entitlement_service_instance_id"));
            }
            if (rs.getString("service_admin_user_name") != null) {
                o.setServiceAdminContact(new Admin());
                o.getServiceAdminContact().setUserName(rs.getString("service_admin_user_name"));
            }
            return o;
        }
    }

    public CreditServiceInstances findCreditServiceInstances(CreditServiceInstanceFilter filter, Projection p) {
        // "1 = 1" lets the optional identity domain condition be appended with AND. filter must
        // not be null.
        StringBuilder sql = new StringBuilder("SELECT * FROM tra_credit_service_instances WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (filter.getIdentityDomainId() != null) {
            sql.append(" AND identity_domain_id = ?");
            args.add(filter.getIdentityDomainId());
        }
        // id breaks ties on created_on, so pages stay stable under offset and limit.
        sql.append(" ORDER BY created_on, id");
        return queryPage(new CreditServiceInstances(), sql.toString(), args, new CreditServiceInstanceRowMapper(), p);
    }
}
