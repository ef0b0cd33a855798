/*
 * Works through bulk identity requests and then sends at most one email report per run. The loop
 * repeatedly fetches a request to process, converts its CSV entries into identity operations,
 * dispatches each one through the IdM REST dispatcher, and saves each result as it comes back. It
 * keeps going while the batch reports more entries. The email stage has its own try block, so it
 * runs even if processing failed.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mbean.MBeanManager;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.service.bulkLoad.BatchOperationConverter;
import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;
import oracle.tas.rest.common.service.bulkLoad.CSVBatchOperationConverter;
import oracle.tas.rest.common.service.bulkLoad.IdentityOperation;
import oracle.tas.rest.common.service.bulkLoad.IdentityOperationDispatcher;
import oracle.tas.rest.common.service.bulkLoad.IdmRestOperationDispatcher;
import oracle.tas.rest.common.service.bulkLoad.RestOperationResult;
import oracle.tas.rest.common.service.bulkLoad.restclient.NotificationClient;
import oracle.tas.rest.dao.BulkRequestDAO;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.jdbcimpl.DAOFactoryImpl;
import oracle.tas.rest.model.BulkRequest;
import oracle.tas.rest.model.BulkRequestStatus;

public class BulkLoadEntryProcessor extends BaseTask {
    private static Logger s_logger = Logger.getLogger(BulkLoadEntryProcessor.class.getName());

    public BulkLoadEntryProcessor() {
        super(true);
    }

    @Override
    public long getIntervalInSec() {
        // The interval comes from the bulk-load MBean on every read, so changing the polling
        // interval there applies without a restart.
        return MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getDbPollingIntervalInSecs();
    }

    @Override
    public void doTask() {
        try {
            String batchRequestId = null;
            boolean batchRequestComplete = false;

            BulkRequest batch = null;
            while (!batchRequestComplete) {
                BulkRequestDAO blDao = DAOFactory.getFactory().getBulkRequestDAO();
                // The first call passes null. Later calls pass the id of the batch just handled.
                batch = blDao.findRequestToProcess(batchRequestId);
                // A null batch or one with no entries ends the loop.
                if (batch != null && !batch.getEntries().isEmpty()) {
                    // check content - type
                    batchRequestId = batch.getId();
                    if (batch.getContentType().equalsIgnoreCase("text/csv")) {
                        BatchOperationConverter csvProc = CSVBatchOperationConverter.getInstance();
                        List<IdentityOperation> operationsToDo = csvProc.getIdentityOperations(batch);
                        IdentityOperationDispatcher restDispatcher = new IdmRestOperationDispatcher();

                        for (IdentityOperation op : operationsToDo) {
                            RestOperationResult opResult = restDispatcher.dispatch(op);
                            // Each result is saved right after its dispatch, so operations done
                            // before a later failure keep their recorded results.
                            blDao.updateBulkRequestItem(opResult);
                        }

                        // When hasMore is true, the loop fetches again using the same request id.
                        batchRequestComplete = !batch.getHasMore();
                    } else {
                        s_logger.log(Level.WARNING, "Invalid content-type while processing bulk load entries.");
                        // The exception leaves the loop and is logged below, so the rest of this
                        // request is skipped this run while the email stage still runs.
                        throw new InvalidArgumentException("invalid-content-type");
                    }
                } else {
                    batchRequestComplete = true;
                }
            }
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "unexpected exception", e);
        }

        try {
            BulkRequestDAO dao = DAOFactory.getFactory().getBulkRequestDAO();
            BulkRequestStatus batch = dao.findAnyBulkRequestEmailReport();
            if (batch != null && batch.getCreatedBy() != null) {
                s_logger.log(Level.INFO, "Sending EMAIL report");
                RestOperationResult rop = NotificationClient.sendMail(batch);
                // Mail status changes only when the send is PROCESSED. Otherwise the report is
                // left as it was, and a later run may find it again.
                if (rop.getOperationResult() == RestOperationResult.Status.PROCESSED) {
                    DAOFactoryImpl.getFactory().getBulkRequestDAO().updateMailStatus(batch.getId());
                }
            }
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Sending EMAIL report FAILED - Exception", e);
        }
    }
}
