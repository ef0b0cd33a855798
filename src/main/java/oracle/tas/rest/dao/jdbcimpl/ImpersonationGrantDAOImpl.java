/*
 * Reads and purges impersonation grants. findImpersonatees selects the grants in force and
 * left-joins the impersonated admin's user name and the impersonated user's identity domain name
 * under the aliases the row mapper reads. It then narrows the result by optional case-insensitive
 * names and pages through queryPage. cleanupOldImpersonationGrants deletes finished grants once
 * their latest event is older than a configured number of hours, using PostgreSQL now(), greatest
 * and interval arithmetic.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.ImpersonateeFilter;
import oracle.tas.rest.dao.ImpersonationGrantDAO;
import oracle.tas.rest.model.Admin;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.Impersonatees;
import oracle.tas.rest.model.ImpersonationGrant;
import oracle.tas.rest.model.ImpersonationGrantAdminUser;
import oracle.tas.rest.model.ImpersonationGrantOracleUser;

public class ImpersonationGrantDAOImpl extends JdbcDAOImpl implements ImpersonationGrantDAO {

    static class ImpersonationGrantRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            ImpersonationGrant g = new ImpersonationGrant();
            g.setId(rs.getString("id"));
            // The impersonator is always an Oracle user with a name and email. The impersonatee
            // gets an admin, a user, both or neither, depending on which columns are set.
            g.setImpersonator(new ImpersonationGrant.Party());
            g.getImpersonator().setOracleUser(new ImpersonationGrantOracleUser());
            g.getImpersonator().getOracleUser().setUserName(rs.getString("impersonator_user_name"));
            g.getImpersonator().getOracleUser().setEmail(rs.getString("impersonator_email"));
            g.setImpersonatee(new ImpersonationGrant.Impersonatee());
            if (rs.getString("impersonatee_admin_id") != null) {
                g.getImpersonatee().setAdmin(new Admin());
                g.getImpersonatee().getAdmin().setId(rs.getString("impersonatee_admin_id"));
                // admin_user_name, and identity_domain_name below, exist only as aliases from the
                // findImpersonatees joins. This mapper therefore fails on a plain SELECT of the
                // grants table.
                g.getImpersonatee().getAdmin().setUserName(rs.getString("admin_user_name"));
            }
            if (rs.getString("impersonatee_user_name") != null) {
                g.getImpersonatee().setUser(new ImpersonationGrantAdminUser());
                g.getImpersonatee().getUser().setUserName(rs.getString("impersonatee_user_name"));
                g.getImpersonatee().getUser().setIdentityDomain(new IdentityDomain());
                g.getImpersonatee().getUser().getIdentityDomain().setId(rs.getString("impersonatee_identity_domain_id"));
                g.getImpersonatee().getUser().getIdentityDomain().setName(rs.getString("identity_domain_name"));
            }
            g.setRequestTime(rs.getTimestamp("request_time"));
            g.setStartTime(rs.getTimestamp("start_time"));
            g.setEndTime(rs.getTimestamp("end_time"));
            // valueOf throws when the status or access type text is unknown or null.
            g.setStatus(ImpersonationGrant.ImpersonationGrantStatus.valueOf(rs.getString("status")));
            g.setAccessType(ImpersonationGrant.ImpersonationGrantAccessType.valueOf(rs.getString("access_type")));
            // JDBC getBoolean returns false for SQL NULL, so a null internal flag reads as false.
            g.setInternal(rs.getBoolean("internal"));
            return g;
        }
    }

    /**
     * The grants in force (approved, started and not ended) matching the filter: the impersonator,
     * then the impersonated admin, or the impersonated user in its identity domain (user names
     * ignore case); null filter values do not filter.
     */
    public Impersonatees findImpersonatees(ImpersonateeFilter filter, Projection p) {
        StringBuilder sql = new StringBuilder("SELECT g.*, a.user_name AS admin_user_name, d.name AS identity_domain_name"
            + " FROM tra_impersonation_grants g"
            + " LEFT JOIN tra_admins a ON a.id = g.impersonatee_admin_id"
            + " LEFT JOIN tra_identity_domains d ON d.id = g.impersonatee_identity_domain_id"
            + " WHERE g.status = 'APPROVED' AND (g.start_time IS NULL OR g.start_time <= now())"
            + " AND (g.end_time IS NULL OR g.end_time > now())");
        List<Object> args = new ArrayList<Object>();
        if (filter.getImpersonatorOracleUserName() != null) {
            sql.append(" AND upper(g.impersonator_user_name) = upper(?)");
            args.add(filter.getImpersonatorOracleUserName());
        }
        if (filter.getImpersonateeAdminUserName() != null) {
            // The LEFT JOIN gives a null a.user_name for grants to users, and NULL never equals
            // anything, so this filter keeps only grants to admins. The domain name filter below
            // likewise keeps only grants to users.
            sql.append(" AND upper(a.user_name) = upper(?)");
            args.add(filter.getImpersonateeAdminUserName());
        }
        if (filter.getImpersonateeUserUserName() != null) {
            sql.append(" AND upper(g.impersonatee_user_name) = upper(?)");
            args.add(filter.getImpersonateeUserUserName());
        }
        if (filter.getImpersonateeUserIdentityDomainName() != null) {
            sql.append(" AND upper(d.name) = upper(?)");
            args.add(filter.getImpersonateeUserIdentityDomainName());
        }
        // Ordering by request time, then by id, gives a stable page order.
        sql.append(" ORDER BY g.request_time, g.id");
        return queryPage(new Impersonatees(), sql.toString(), args, new ImpersonationGrantRowMapper(), p);
    }

    /**
     * Deletes the denied, revoked and ended grants whose last event (request, decision,
     * revocation or end) is older than the configured number of hours.
     */
    public void cleanupOldImpersonationGrants() {
        getJdbcTemplate().update("DELETE FROM tra_impersonation_grants"
            + " WHERE (status IN ('DENIED', 'REVOKED') OR end_time <= now())"
            + " AND greatest(request_time, decision_time, revoke_time, CASE WHEN status <> 'REVOKED' THEN end_time END)"
            + " < now() - ? * INTERVAL '1 hour'",
            DataUtils.getConfig().getCleanupImpersonationGrantOlderThanInHours());
    }
}
