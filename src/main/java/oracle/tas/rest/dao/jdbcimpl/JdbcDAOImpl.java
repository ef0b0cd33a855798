package oracle.tas.rest.dao.jdbcimpl;

import java.util.ArrayList;
import java.util.List;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;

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
}
