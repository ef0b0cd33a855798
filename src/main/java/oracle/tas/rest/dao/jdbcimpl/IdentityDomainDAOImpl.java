/*
 * Pages through identity domains with optional filters and maps each row to an IdentityDomain.
 * findIdentityDomains appends one AND condition per non-null filter value and binds the values in
 * placeholder order. queryPage then applies the projection's offset and limit.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.IdentityDomainDAO;
import oracle.tas.rest.dao.IdentityDomainFilter;
import oracle.tas.rest.model.Account;
import oracle.tas.rest.model.DataCenter;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.IdentityDomains;

public class IdentityDomainDAOImpl extends JdbcDAOImpl implements IdentityDomainDAO {

    static class IdentityDomainRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            IdentityDomain d = new IdentityDomain();
            d.setId(rs.getString("id"));
            d.setName(rs.getString("name"));
            // Enum.valueOf throws IllegalArgumentException for status text with no matching
            // constant and NullPointerException when the column is null. Either one fails the
            // whole query.
            d.setStatus(IdentityDomain.IdentityDomainStatus.valueOf(rs.getString("status")));
            d.setCreatedOn(rs.getTimestamp("created_on"));
            d.setAdminUserName(rs.getString("admin_user_name"));
            // The credit account and data center are built only when their id column is set, and
            // each holds just its id.
            if (rs.getString("credit_account_id") != null) {
                d.setCreditAccount(new Account());
                d.getCreditAccount().setId(rs.getString("credit_account_id"));
            }
            if (rs.getString("data_center_id") != null) {
                d.setDataCenter(new DataCenter());
                d.getDataCenter().setId(rs.getString("data_center_id"));
            }
            return d;
        }
    }

    /**
     * Filters by id, name (ignoring case) and customer zone; null filter values do not filter.
     */
    public IdentityDomains findIdentityDomains(IdentityDomainFilter filter, Projection p) {
        StringBuilder sql = new StringBuilder("SELECT * FROM tra_identity_domains WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        // filter must not be null.
        if (filter.getId() != null) {
            sql.append(" AND id = ?");
            args.add(filter.getId());
        }
        if (filter.getName() != null) {
            // Both sides are upper-cased, so "MyDomain" matches a stored "MYDOMAIN".
            sql.append(" AND upper(name) = upper(?)");
            args.add(filter.getName());
        }
        if (filter.getCustomerZone() != null) {
            sql.append(" AND customer_zone = ?");
            args.add(filter.getCustomerZone());
        }
        // id breaks created_on ties, so pages stay stable under offset and limit.
        sql.append(" ORDER BY created_on, id");
        return queryPage(new IdentityDomains(), sql.toString(), args, new IdentityDomainRowMapper(), p);
    }
}
