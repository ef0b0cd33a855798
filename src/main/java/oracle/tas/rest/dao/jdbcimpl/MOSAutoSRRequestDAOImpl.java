/*
 * Tracks MOS auto SR requests. fetchRequestsToCreate reads the ids of unprocessed requests.
 * updateRequestOperationStatus records each request's outcome and can mark it processed, so the
 * next fetch skips it.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.dao.MOSAutoSRRequest;
import oracle.tas.rest.dao.MOSAutoSRRequestDAO;
import oracle.tas.rest.dao.MOSAutoSRRequests;

public class MOSAutoSRRequestDAOImpl extends JdbcDAOImpl implements MOSAutoSRRequestDAO {

    static class MOSAutoSRRequestRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            MOSAutoSRRequest r = new MOSAutoSRRequest();
            // Only the id is read, matching the single column the fetch selects.
            r.setId(rs.getString("id"));
            return r;
        }
    }

    /**
     * The requests not processed yet, oldest first.
     */
    public MOSAutoSRRequests fetchRequestsToCreate() {
        // There is no paging: every unprocessed request comes back in one list, ordered by
        // created_on and then id.
        List<MOSAutoSRRequest> rows = getJdbcTemplate().query(
            "SELECT id FROM tra_mos_autosr_requests WHERE NOT processed ORDER BY created_on, id", new MOSAutoSRRequestRowMapper());
        MOSAutoSRRequests requests = new MOSAutoSRRequests();
        requests.setItems(rows);
        return requests;
    }

    public void updateRequestOperationStatus(String id, MOSAutoSRRequest.Status status, String statusMessage, boolean processed) {
        // Bind order follows the placeholders, with id last. A null status is stored as NULL and
        // any other as its enum name. An unknown id updates no row and raises no error.
        getJdbcTemplate().update("UPDATE tra_mos_autosr_requests SET status = ?, status_message = ?, processed = ? WHERE id = ?",
            status == null ? null : status.name(), statusMessage, processed, id);
    }
}
