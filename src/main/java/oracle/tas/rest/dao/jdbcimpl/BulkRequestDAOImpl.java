package oracle.tas.rest.dao.jdbcimpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.cloud.mbean.MBeanManager;
import oracle.tas.rest.common.dao.jdbcimpl.BaseRowMapperImpl;
import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;
import oracle.tas.rest.common.service.bulkLoad.IdentityOperation;
import oracle.tas.rest.common.service.bulkLoad.RestOperationResult;
import oracle.tas.rest.dao.BulkRequestDAO;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.BulkRequest;
import oracle.tas.rest.model.BulkRequestItem;
import oracle.tas.rest.model.BulkRequestStatus;

public class BulkRequestDAOImpl extends JdbcDAOImpl implements BulkRequestDAO {
    private static Logger s_logger = Logger.getLogger(BulkRequestDAOImpl.class.getName());

    /**
     * Items waiting for their first run, or for a retry that is due, that no caller holds: a claimed
     * item's next_attempt_on is the end of its claim.
     */
    private static final String DUE = "(i.status IN ('PENDING', 'RETRY')"
        + " AND (i.next_attempt_on IS NULL OR i.next_attempt_on <= now()))";

    /** Minutes an item stays claimed; one whose result is not stored by then (its server stopped) is due again. */
    private static final int CLAIM_MINUTES = 60;

    static class BulkRequestRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            BulkRequest r = new BulkRequest();
            r.setId(rs.getString("id"));
            r.setContentType(rs.getString("content_type"));
            r.setDescriptor(rs.getString("descriptor"));
            r.setIsFederated(rs.getBoolean("is_federated"));
            r.setIdDomainName(rs.getString("identity_domain_name"));
            r.setServiceInstanceName(rs.getString("service_instance_name"));
            return r;
        }
    }

    static class BulkRequestItemRowMapper extends BaseRowMapperImpl {
        protected Object callerMapRow(ResultSet rs, int rowNum) throws SQLException {
            BulkRequestItem item = new BulkRequestItem();
            item.setIndex(rs.getInt("item_index"));
            item.setEntryString(rs.getString("entry_string"));
            if (rs.getString("error_code") != null) {
                BulkRequestItem.BulkRequestItemError e = new BulkRequestItem.BulkRequestItemError();
                e.setErrorCode(rs.getString("error_code"));
                item.setErrors(new ArrayList<BulkRequestItem.BulkRequestItemError>(Collections.singletonList(e)));
            }
            return item;
        }
    }

    private static BulkLoadProcessorMBean getSettings() {
        return (BulkLoadProcessorMBean) MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class);
    }

    /**
     * Minutes of a retry scheme such as "5,30,90": one wait per retry; values that are no number
     * are left out.
     */
    static List<Integer> parseRetryScheme(String scheme) {
        List<Integer> minutes = new ArrayList<Integer>();
        for (String s : (scheme == null ? "" : scheme).split(",")) {
            try {
                minutes.add(Integer.valueOf(s.trim()));
            } catch (NumberFormatException e) {
                s_logger.fine("Retry scheme value ignored: " + s);
            }
        }
        return minutes;
    }

    private static Timestamp minutesFromNow(int minutes) {
        return new Timestamp(System.currentTimeMillis() + minutes * 60000L);
    }

    /**
     * The oldest request (or the request bulkRequestId) of an identity domain of this deployment's
     * data center (central: of none) with entries due, with at most BatchSize of them in index
     * order, claimed for the caller so that no other caller (of this or another server) gets them;
     * hasMore tells that a full batch was claimed. Null when none is due; no entries when other
     * callers claimed them first.
     */
    public BulkRequest findRequestToProcess(String bulkRequestId) {
        String sql = "SELECT r.* FROM tra_bulk_requests r WHERE EXISTS (SELECT 1 FROM tra_bulk_request_items i"
            + " WHERE i.request_id = r.id AND " + DUE + ") AND (SELECT d.data_center_id FROM tra_identity_domains d"
            + " WHERE upper(d.name) = upper(r.identity_domain_name) ORDER BY d.status = 'ACTIVE' DESC, d.created_on DESC"
            + " LIMIT 1) IS NOT DISTINCT FROM ?";
        List<Object> args = new ArrayList<Object>();
        args.add(DAOFactory.getFactory().getDataCenterDAO().getDataCenterId());
        if (bulkRequestId != null) {
            sql += " AND r.id = ?";
            args.add(bulkRequestId);
        }
        List<?> rows = getJdbcTemplate().query(sql + " ORDER BY r.created_on, r.id LIMIT 1", args.toArray(),
            new BulkRequestRowMapper());
        if (rows.isEmpty()) {
            return null;
        }
        BulkRequest request = (BulkRequest) rows.get(0);
        int batchSize = getSettings().getBatchSize();
        List<BulkRequestItem> items = new ArrayList<BulkRequestItem>();
        for (Object item : getJdbcTemplate().query("WITH c AS (UPDATE tra_bulk_request_items SET next_attempt_on = ?"
            + " WHERE (request_id, item_index) IN (SELECT i.request_id, i.item_index FROM tra_bulk_request_items i"
            + " WHERE i.request_id = ? AND " + DUE + " ORDER BY i.item_index LIMIT ? FOR UPDATE SKIP LOCKED)"
            + " RETURNING item_index, entry_string) SELECT c.*, NULL AS error_code FROM c ORDER BY c.item_index",
            new Object[] { minutesFromNow(CLAIM_MINUTES), request.getId(), batchSize }, new BulkRequestItemRowMapper())) {
            items.add((BulkRequestItem) item);
        }
        request.setHasMore(items.size() == batchSize);
        request.setEntries(items);
        return request;
    }

    /**
     * Stores the result of an entry. A transient failure is retried after the minutes of
     * OperationRetryScheme, one per retry, and fails for good once they are used up.
     */
    public void updateBulkRequestItem(RestOperationResult result) {
        IdentityOperation op = result.getOperation();
        List<Integer> attempts = getJdbcTemplate().queryForList("SELECT attempts FROM tra_bulk_request_items"
            + " WHERE request_id = ? AND item_index = ?", Integer.class, op.getRequestId(), op.getIndex());
        if (attempts.isEmpty()) {
            s_logger.warning("No bulk request item " + op.getRequestId() + "/" + op.getIndex());
            return;
        }
        int attempt = attempts.get(0) + 1;
        String status = "FAILED";
        Timestamp next = null;
        if (result.getOperationResult() == RestOperationResult.Status.PROCESSED) {
            status = "PROCESSED";
        } else if (result.getOperationResult() == RestOperationResult.Status.FAILED_TRANSIENT) {
            List<Integer> scheme = parseRetryScheme(getSettings().getOperationRetryScheme());
            if (attempt <= scheme.size()) {
                status = "RETRY";
                next = minutesFromNow(scheme.get(attempt - 1));
            }
        }
        getJdbcTemplate().update("UPDATE tra_bulk_request_items SET status = ?, operation = ?, user_added = ?,"
            + " http_status = ?, error_code = ?, error_message = ?, attempts = ?, next_attempt_on = ?"
            + " WHERE request_id = ? AND item_index = ?",
            status, op.getOperation() == null ? null : op.getOperation().name(), Boolean.TRUE.equals(result.getUserAdded()),
            result.getHttpStatusCode(), "PROCESSED".equals(status) ? null : result.getErrorUrn(),
            "PROCESSED".equals(status) ? null : result.getErrorMsg(), attempt, next, op.getRequestId(), op.getIndex());
    }

    /**
     * A request whose entries are all done and whose report is due (not sent, and its retry time of
     * NotificationRetryScheme reached). It is claimed for this attempt: the next attempt is set
     * first, so a failed send is retried later and an instance that lost the claim gets null.
     */
    public BulkRequestStatus findAnyBulkRequestEmailReport() {
        List<Integer> scheme = parseRetryScheme(getSettings().getNotificationRetryScheme());
        List<?> rows = getJdbcTemplate().queryForList("SELECT r.id, r.filename, r.identity_domain_name, r.created_by,"
            + " r.created_by_name, r.mail_attempts FROM tra_bulk_requests r"
            + " WHERE r.mail_status = 'PENDING' AND r.mail_attempts <= ?"
            + " AND (r.mail_next_attempt_on IS NULL OR r.mail_next_attempt_on <= now())"
            + " AND EXISTS (SELECT 1 FROM tra_bulk_request_items i WHERE i.request_id = r.id)"
            + " AND NOT EXISTS (SELECT 1 FROM tra_bulk_request_items i WHERE i.request_id = r.id"
            + " AND i.status IN ('PENDING', 'RETRY')) ORDER BY r.created_on, r.id LIMIT 1", scheme.size());
        if (rows.isEmpty()) {
            return null;
        }
        Map<?, ?> row = (Map<?, ?>) rows.get(0);
        String id = (String) row.get("id");
        int mailAttempts = ((Number) row.get("mail_attempts")).intValue();
        Timestamp next = minutesFromNow(mailAttempts < scheme.size() ? scheme.get(mailAttempts) : 0);
        if (getJdbcTemplate().update("UPDATE tra_bulk_requests SET mail_attempts = mail_attempts + 1,"
            + " mail_next_attempt_on = ? WHERE id = ? AND mail_attempts = ?", next, id, mailAttempts) == 0) {
            return null;
        }

        BulkRequestStatus status = new BulkRequestStatus();
        status.setId(id);
        status.setFilename((String) row.get("filename"));
        status.setIdentityDomainName((String) row.get("identity_domain_name"));
        status.setCreatedBy((String) row.get("created_by"));
        status.setCreatedByName((String) row.get("created_by_name"));
        status.setTotal(count(id, "TRUE"));
        status.setAdded(count(id, "i.user_added"));
        status.setDeleted(count(id, "i.status = 'PROCESSED' AND i.operation = 'DELETE'"));
        status.setModified(count(id, "i.status = 'PROCESSED' AND NOT i.user_added AND i.operation IN ('MODIFY', 'ADD_MODIFY')"));
        status.setSkipped(count(id, "i.status = 'FAILED'"));
        BulkRequestStatus.BulkRequestItems failures = new BulkRequestStatus.BulkRequestItems();
        List<BulkRequestItem> items = new ArrayList<BulkRequestItem>();
        for (Object item : getJdbcTemplate().query("SELECT i.item_index, i.entry_string, i.error_code"
            + " FROM tra_bulk_request_items i WHERE i.request_id = ? AND i.status = 'FAILED' ORDER BY i.item_index",
            new Object[] { id }, new BulkRequestItemRowMapper())) {
            items.add((BulkRequestItem) item);
        }
        failures.setCount(items.size());
        failures.setItems(items);
        status.setFailures(failures);
        return status;
    }

    private BulkRequestStatus.BulkRequestItems count(String requestId, String condition) {
        BulkRequestStatus.BulkRequestItems items = new BulkRequestStatus.BulkRequestItems();
        items.setCount(getJdbcTemplate().queryForObject("SELECT count(*) FROM tra_bulk_request_items i"
            + " WHERE i.request_id = ? AND " + condition, Integer.class, requestId));
        return items;
    }

    public void updateMailStatus(String bulkRequestId) {
        getJdbcTemplate().update("UPDATE tra_bulk_requests SET mail_status = 'SENT' WHERE id = ?", bulkRequestId);
    }
}
