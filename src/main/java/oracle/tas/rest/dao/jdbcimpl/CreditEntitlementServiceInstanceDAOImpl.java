package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.CreditEntitlementServiceInstanceDAO;
import oracle.tas.rest.dao.CreditEntitlementServiceInstanceFilter;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditEntitlementServiceInstances;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.Service;

public class CreditEntitlementServiceInstanceDAOImpl extends JdbcDAOImpl implements CreditEntitlementServiceInstanceDAO {

    static class CreditEntitlementServiceInstanceRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CreditEntitlementServiceInstance o = new CreditEntitlementServiceInstance();
            o.setId(rs.getString("id"));
            o.setSubscriptionId(rs.getString("subscription_id"));
            o.setIdentityDomain(new IdentityDomain());
            o.getIdentityDomain().setId(rs.getString("identity_domain_id"));
            o.setServiceAdminUsername(rs.getString("service_admin_username"));
            if (rs.getString("service_name") != null) {
                o.setService(new Service());
                o.getService().setType(rs.getString("service_name"));
            }
            return o;
        }
    }

    public CreditEntitlementServiceInstances findCreditEntitlementServiceInstances(CreditEntitlementServiceInstanceFilter filter,
                                                                                   Projection p) {
        StringBuilder sql = new StringBuilder("SELECT * FROM tra_credit_entitlement_service_instances WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (filter.getIdentityDomainId() != null) {
            sql.append(" AND identity_domain_id = ?");
            args.add(filter.getIdentityDomainId());
        }
        sql.append(" ORDER BY created_on, id");
        return queryPage(new CreditEntitlementServiceInstances(), sql.toString(), args,
                         new CreditEntitlementServiceInstanceRowMapper(), p);
    }

    public CreditEntitlementServiceInstances findCesiToSync(String[] serviceNames, Projection p, boolean includeSynced) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
