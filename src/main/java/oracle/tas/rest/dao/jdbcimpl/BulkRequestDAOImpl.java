package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.service.bulkLoad.RestOperationResult;
import oracle.tas.rest.dao.BulkRequestDAO;
import oracle.tas.rest.model.BulkRequest;
import oracle.tas.rest.model.BulkRequestStatus;

public class BulkRequestDAOImpl extends BaseDAOImpl implements BulkRequestDAO {
    public BulkRequest findRequestToProcess(String bulkRequestId) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public void updateBulkRequestItem(RestOperationResult result) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public BulkRequestStatus findAnyBulkRequestEmailReport() {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public void updateMailStatus(String bulkRequestId) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
