/*
 * Runs admin searches in SQL: findAdmins builds a filtered, ordered page of tra_admins rows, then
 * loads each admin's roles from tra_admin_roles. The same role condition and arguments serve both
 * queries, so the roles returned are those that made the admin match.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.AdminDAO;
import oracle.tas.rest.model.Admin;
import oracle.tas.rest.model.Admins;
import oracle.tas.rest.model.Role;

public class AdminDAOImpl extends JdbcDAOImpl implements AdminDAO {

    static class AdminRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            Admin a = new Admin();
            a.setId(rs.getString("id"));
            a.setUserName(rs.getString("user_name"));
            a.setEmail(rs.getString("email"));
            return a;
        }
    }

    /**
     * valueOf turns the stored role and scope_type names into their Role types; scope_id goes into
     * a new ScopeResource.
     */
    static class RoleRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            Role r = new Role();
            r.setRole(Role.RoleNames.valueOf(rs.getString("role")));
            r.setScopeType(Role.ScopeTypes.valueOf(rs.getString("scope_type")));
            r.setScopeResource(new Role.ScopeResource());
            r.getScopeResource().setScopeId(rs.getString("scope_id"));
            return r;
        }
    }

    /**
     * Admins of the identity domain with the given user name (ignoring case) and email. With a
     * role name or scope type, only admins holding such a role are found, and each admin's
     * assigned roles are those matching; null values do not filter.
     */
    public Admins findAdmins(String userName, String identityDomainId, String email, String roleName, String scopeType,
                             Projection p) {
        // Kept apart with its own argument list because it is appended twice: inside the EXISTS
        // below and in each admin's role query.
        StringBuilder roleFilter = new StringBuilder();
        List<Object> roleArgs = new ArrayList<Object>();
        if (roleName != null) {
            roleFilter.append(" AND r.role = ?");
            roleArgs.add(roleName);
        }
        if (scopeType != null) {
            roleFilter.append(" AND r.scope_type = ?");
            roleArgs.add(scopeType);
        }
        // WHERE 1 = 1 lets each optional condition start with AND, whichever of them are present.
        StringBuilder sql = new StringBuilder("SELECT a.id, a.user_name, a.email FROM tra_admins a WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (userName != null) {
            sql.append(" AND upper(a.user_name) = upper(?)");
            args.add(userName);
        }
        if (identityDomainId != null) {
            sql.append(" AND a.identity_domain_id = ?");
            args.add(identityDomainId);
        }
        if (email != null) {
            sql.append(" AND upper(a.email) = upper(?)");
            args.add(email);
        }
        // Role arguments go after the admin arguments, matching the placeholder order: userName
        // "bob" with roleName "R" gives args ["bob", "R"].
        if (roleArgs.size() > 0) {
            sql.append(" AND EXISTS (SELECT 1 FROM tra_admin_roles r WHERE r.admin_id = a.id").append(roleFilter).append(")");
            args.addAll(roleArgs);
        }
        // Ordering by user name, then id, gives the stable order paging needs.
        sql.append(" ORDER BY a.user_name, a.id");
        Admins admins = queryPage(new Admins(), sql.toString(), args, new AdminRowMapper(), p);
        // One role query per admin on the page, taking the admin id then the same role arguments;
        // with no role name or scope type every role of the admin is loaded.
        for (Admin a : admins.getItems()) {
            List<Object> params = new ArrayList<Object>();
            params.add(a.getId());
            params.addAll(roleArgs);
            List<Role> roles = getJdbcTemplate().query("SELECT r.role, r.scope_type, r.scope_id FROM tra_admin_roles r WHERE r.admin_id = ?"
                + roleFilter + " ORDER BY r.role, r.scope_type, r.scope_id", params.toArray(), new RoleRowMapper());
            a.setAssignedRoles(new Admin.AssignedRoles());
            a.getAssignedRoles().setItems(roles);
        }
        return admins;
    }
}
