/*
 * Takes pending automatic service-request records from the DAO and gives each one a final
 * operation status. doTask fetches the requests to create, and processAutoSRRequest records
 * SUCCESS or FAILED for each of them through the same DAO.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.MOSAutoSRRequest;
import oracle.tas.rest.dao.MOSAutoSRRequests;

public class MOSAutoSRCreateTask extends BaseTask
{
    private static Logger s_logger = Logger.getLogger(MOSAutoSRCreateTask.class.getName());

    public MOSAutoSRCreateTask()
    {
        super(true);
    }

    public void processAutoSRRequest(MOSAutoSRRequest autoSRRequest)
    {
        s_logger.entering(MOSAutoSRCreateTask.class.getName(), "processAutoSRRequest");
        // Starts as FAILED, so any throwable other than Exception that escapes the try still gets
        // recorded as FAILED by the finally block.
        MOSAutoSRRequest.Status status = MOSAutoSRRequest.Status.FAILED;
        String statusMessage = null;
        try
        {
            s_logger.fine("Loading autoSRRequest " + autoSRRequest.getId());

            status = MOSAutoSRRequest.Status.SUCCESS;
            s_logger.fine("autoSRRequest " + autoSRRequest.getId() + " loaded");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = MOSAutoSRRequest.Status.FAILED;
            // The exception text becomes the stored status message. On success the message stays
            // null.
            statusMessage = e.toString();
        }
        finally
        {
            // Runs on every path, so each request gets a status written whether loading succeeded
            // or failed. If this update itself throws, doTask's per-request catch logs it.
            DAOFactory.getFactory().getMOSAutoSRRequestDAO().
                updateRequestOperationStatus(autoSRRequest.getId(), 
                    status, statusMessage, true);
        }
        s_logger.exiting(MOSAutoSRCreateTask.class.getName(), "processautoSRRequest");
    }

    @Override
    public boolean isEnabled()
    {
        return DataUtils.getConfig().isMOSAutoSRBackgroundTaskEnabled();
    }

    @Override
    public void doTask()
    {
        s_logger.entering(MOSAutoSRCreateTask.class.getName(), "run");

        try
        {
            MOSAutoSRRequests autoSRRequests = 
                DAOFactory.getFactory().getMOSAutoSRRequestDAO().
                fetchRequestsToCreate();
            // Either a null result or a null item list counts as nothing to do.
            if (autoSRRequests != null && autoSRRequests.getItems() != null)
            {
                for (MOSAutoSRRequest autoSRRequest :
                    autoSRRequests.getItems())
                {
                    // Catching per request lets the remaining requests be processed after one
                    // fails.
                    try
                    {
                        processAutoSRRequest(autoSRRequest);
                    }
                    catch (Exception e)
                    {
                        s_logger.log(Level.SEVERE, "Exception processing autoSRRequest " +
                                autoSRRequest.getId(), e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Exception", e);
        }
    }
}
