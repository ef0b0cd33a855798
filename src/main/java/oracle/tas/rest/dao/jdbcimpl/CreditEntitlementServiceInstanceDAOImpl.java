/*
 * Reads credit entitlement service instances in pages, either by identity domain or as the set to
 * sync for given service types. Both queries start from "WHERE 1 = 1" so each optional condition
 * is appended with AND. Bind values are collected in the same order as their placeholders and
 * handed to queryPage with a row mapper. The sync query also joins in the identity domain name and
 * the REST_INTERNAL end point url, which CesiToSyncRowMapper adds on top of what the base mapper
 * reads.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.common.model.CreditServiceInstanceEndPoint;
import oracle.tas.rest.dao.CreditEntitlementServiceInstanceDAO;
import oracle.tas.rest.dao.CreditEntitlementServiceInstanceFilter;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditEntitlementServiceInstances;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.Service;

public class CreditEntitlementServiceInstanceDAOImpl extends JdbcDAOImpl implements CreditEntitlementServiceInstanceDAO {
    /**
     * Used both as the bind value of the LEFT JOIN and as the type set on the mapped end point, so
     * the two always agree.
     */
    private static final String REST_INTERNAL = "REST_INTERNAL";

    static class CreditEntitlementServiceInstanceRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            CreditEntitlementServiceInstance o = new CreditEntitlementServiceInstance();
            o.setId(rs.getString("id"));
            o.setSubscriptionId(rs.getString("subscription_id"));
            // The identity domain is always created and holds only its id, which is null when the
            // column is. This lets the sync mapper set the name without a null check.
            o.setIdentityDomain(new IdentityDomain());
            o.getIdentityDomain().setId(rs.getString("identity_domain_id"));
            o.setServiceAdminUsername(rs.getString("service_admin_username"));
            // Service stays null when the row has no service_name. Otherwise the column value
            // becomes the service type.
            if (rs.getString("service_name") != null) {
                o.setService(new Service());
                o.getService().setType(rs.getString("service_name"));
            }
            return o;
        }
    }

    /** Adds the identity domain name and the REST_INTERNAL end point, when the entitlement has one. */
    static class CesiToSyncRowMapper extends CreditEntitlementServiceInstanceRowMapper {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            // The base mapper fills the id, subscription, domain id, admin username and service
            // first. This mapper also needs the identity_domain_name and rest_internal_url
            // columns, which only the findCesiToSync query selects.
            CreditEntitlementServiceInstance o = (CreditEntitlementServiceInstance) super.callerMapRow(rs, rowNum);
            o.getIdentityDomain().setName(rs.getString("identity_domain_name"));
            // The list is set even when it is empty, so a mapped entitlement never has null end
            // points.
            List<CreditServiceInstanceEndPoint> endPoints = new ArrayList<CreditServiceInstanceEndPoint>();
            if (rs.getString("rest_internal_url") != null) {
                CreditServiceInstanceEndPoint endPoint = new CreditServiceInstanceEndPoint();
                endPoint.setType(REST_INTERNAL);
                endPoint.setUrl(rs.getString("rest_internal_url"));
                endPoints.add(endPoint);
            }
            o.setServiceInstanceEndPoints(endPoints);
            return o;
        }
    }

    public CreditEntitlementServiceInstances findCreditEntitlementServiceInstances(CreditEntitlementServiceInstanceFilter filter,
                                                                                   Projection p) {
        StringBuilder sql = new StringBuilder("SELECT * FROM tra_credit_entitlement_service_instances WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        // filter must not be null.
        if (filter.getIdentityDomainId() != null) {
            sql.append(" AND identity_domain_id = ?");
            args.add(filter.getIdentityDomainId());
        }
        // Using id after created_on gives a total order, so offset and limit pages neither repeat
        // nor skip rows that share a timestamp.
        sql.append(" ORDER BY created_on, id");
        return queryPage(new CreditEntitlementServiceInstances(), sql.toString(), args,
                         new CreditEntitlementServiceInstanceRowMapper(), p);
    }

    /**
     * Entitlements of the given service types (any case), ordered by identity domain; activeOnly
     * leaves out those in status DELETED.
     */
    public CreditEntitlementServiceInstances findCesiToSync(String[] serviceNames, Projection p, boolean activeOnly) {
        StringBuilder sql = new StringBuilder("SELECT c.*, d.name AS identity_domain_name, e.url AS rest_internal_url"
            + " FROM tra_credit_entitlement_service_instances c"
            + " JOIN tra_identity_domains d ON d.id = c.identity_domain_id"
            + " LEFT JOIN tra_cesi_end_points e ON e.cesi_id = c.id AND e.type = ?"
            + " WHERE UPPER(c.service_name) IN (NULL");
        List<Object> args = new ArrayList<Object>();
        // Bound first because the JOIN placeholder comes before those of the IN list.
        args.add(REST_INTERNAL);
        for (String serviceName : serviceNames) {
            sql.append(", UPPER(?)");
            // Names are trimmed here and upper-cased by the database on both sides. Example: {"
            // compute", "Java"} gives IN (NULL, UPPER(?), UPPER(?)) bound to REST_INTERNAL,
            // "compute", "Java", which matches a service_name of 'COMPUTE' or 'java'.
            args.add(serviceName.trim());
        }
        sql.append(")");
        if (activeOnly) {
            sql.append(" AND c.status <> 'DELETED'");
        }
        // Ordering by domain first keeps each domain's entitlements together across pages, and id
        // breaks ties.
        sql.append(" ORDER BY c.identity_domain_id, c.id");
        return queryPage(new CreditEntitlementServiceInstances(), sql.toString(), args, new CesiToSyncRowMapper(), p);
    }
}
