/*
 * Runs the compute-instance sync batch job with SYNC_ACTIVE false, under separate enable and
 * interval settings from the active-only compute task. The task is clustered, and each run logs
 * the item count and the elapsed seconds.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.batch.process.BatchJob;
import oracle.tas.rest.batch.process.ComputeInstanceSyncJob;
import oracle.tas.rest.common.utils.DataUtils;

public class SyncFullComputeInstancesTask extends BaseTask
{
    private static Logger s_logger = Logger.getLogger(SyncFullComputeInstancesTask.class.getName());
    private final static boolean DO_AS_OPS = true;
    private final static boolean SYNC_ACTIVE = false; // still responsible for sync instances that are in Delete state
        
    /**
     * Passing false keeps this job covering instances in the Delete state as well, which the
     * active-only task does not.
     */
    private BatchJob computeSyncJob = new ComputeInstanceSyncJob(SYNC_ACTIVE);

    public SyncFullComputeInstancesTask()
    {
        super(true);
    }

    @Override
    public boolean isEnabled()
    {
        return DataUtils.getConfig().isComputeBackgroundJobEabled();
    }

    @Override
    public long getIntervalInSec()
    {
        return DataUtils.getConfig().
            getComputeBackgroundTaskIntervalInSec();
    }

    @Override
    public boolean isClustered()
    {
        return true;
    }

    @Override
    public void doTask()
    {        
        long startTime = System.currentTimeMillis();
        long totalNumItem = 0;
        try
        {
            // The count stays 0 if the job throws before returning.
            totalNumItem = computeSyncJob.executeJob();
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Exception occurred during running syncing active compute instances: ", e);
        }
        finally
        {
            // The count and the elapsed whole seconds are logged on every path, including failure.
            s_logger.log(Level.INFO, "total number of item processed :" + totalNumItem + " in " + ((System.currentTimeMillis() - startTime)/1000) + " seconds.");
        }
    }
}
