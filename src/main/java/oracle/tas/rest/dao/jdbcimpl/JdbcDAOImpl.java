package oracle.tas.rest.dao.jdbcimpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Plain parameterized SQL through JdbcTemplate, shared by the DAOs of this package.
 */
abstract class JdbcDAOImpl extends BaseDAOImpl {

    protected JdbcTemplate getJdbcTemplate() {
        return new JdbcTemplate(getDataSource());
    }

    /**
     * Runs sql (ordered) with args into pojoCollection. With a limit (see adjustOffsetLimit), reads
     * one row more than the limit from the offset, so that setPaginationInfoInPojoCollection can
     * tell hasMore.
     */
    protected <P> P queryPage(P pojoCollection, String sql, List<Object> args, BaseRowMapperImpl mapper, Projection p) {
        adjustOffsetLimit(p);
        List<Object> params = new ArrayList<Object>(args);
        if (p.getLimit() != null) {
            sql += " LIMIT ? OFFSET ?";
            params.add(p.getLimit() + 1);
            params.add(p.getOffset());
        }
        List<?> rows = getJdbcTemplate().query(sql, params.toArray(), mapper);
        return setPaginationInfoInPojoCollection(pojoCollection, rows, p);
    }

    /**
     * Deletes the rows of an instance table (with cesi_id) of the synced entitlements whose id is not
     * among listedIds.
     */
    protected void deleteUnlisted(String table, Collection<CreditEntitlementServiceInstance> synced, List<String> listedIds) {
        List<Object> args = new ArrayList<Object>();
        for (CreditEntitlementServiceInstance cesi : synced) {
            args.add(cesi.getId());
        }
        String sql = "DELETE FROM " + table + " WHERE cesi_id IN (" + CommunicationDAOImpl.placeholders(args.size()) + ")";
        if (!listedIds.isEmpty()) {
            sql += " AND id NOT IN (" + CommunicationDAOImpl.placeholders(listedIds.size()) + ")";
            args.addAll(listedIds);
        }
        getJdbcTemplate().update(sql, args.toArray());
    }
}
