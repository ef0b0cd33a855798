/*
 * Runs the compute-instance sync batch job in active-only mode on a configured interval. The task
 * is clustered, and each run times the job and logs how many items it reported.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.batch.process.BatchJob;
import oracle.tas.rest.batch.process.ComputeInstanceSyncJob;
import oracle.tas.rest.common.utils.DataUtils;

public class SyncActiveComputeInstancesTask extends BaseTask
{
    private static Logger s_logger = Logger.getLogger(SyncActiveComputeInstancesTask.class.getName());
    private final static boolean DO_AS_OPS = true;
    private final static boolean SYNC_ACTIVE = true; // means that should sync only non-deleted instances

    /**
     * Built once per task object, so every scheduled run reuses the same job instance.
     */
    private BatchJob computeSyncJob = new ComputeInstanceSyncJob(SYNC_ACTIVE);

    public SyncActiveComputeInstancesTask()
    {
        super(true);
    }

    @Override
    public boolean isEnabled()
    {
        return DataUtils.getConfig().isActiveComputeBackgroundJobEabled();
    }

    @Override
    public long getIntervalInSec()
    {
        return DataUtils.getConfig().
            getActiveComputeBackgroundTaskIntervalInSec();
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
            // If executeJob throws, totalNumItem stays 0 and the finally block still reports that.
            totalNumItem = computeSyncJob.executeJob();
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Exception occurred during running syncing active compute instances: ", e);
        }
        finally
        {
            // Elapsed time uses integer division, so 1999 ms is reported as 1 second.
            s_logger.log(Level.INFO, "total number of processed identity domains: " + totalNumItem + "  in " +
                                ((System.currentTimeMillis() - startTime) / 1000) + " seconds.");
        }
    }
}
