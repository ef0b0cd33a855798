/*
 * Claims due bulk-load entries, stores each entry's result, then claims the emailed report and
 * marks it sent; BulkRequestDAOImpl is its JDBC version.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.service.bulkLoad.RestOperationResult;
import oracle.tas.rest.model.BulkRequest;
import oracle.tas.rest.model.BulkRequestStatus;

public interface BulkRequestDAO {
    BulkRequest findRequestToProcess(String bulkRequestId);
    void updateBulkRequestItem(RestOperationResult result);
    BulkRequestStatus findAnyBulkRequestEmailReport();
    void updateMailStatus(String bulkRequestId);
}
