/*
 * Runs the PaaS-instance sync batch job with SYNC_ACTIVE false on the full-sync interval, so
 * instances in the Delete state are synced too. The task is clustered, and each run logs the count
 * the job returned along with the elapsed seconds.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.batch.process.BatchJob;
import oracle.tas.rest.batch.process.PaasInstanceSyncJob;
import oracle.tas.rest.common.utils.DataUtils;

public class SyncFullPaasInstancesTask extends BaseTask
{
    private static Logger s_logger = Logger.getLogger(SyncFullPaasInstancesTask.class.getName());
    
    private final static boolean DO_AS_OPS = true;
    private final static boolean SYNC_ACTIVE = false; // still responsible for sync instances that are in Delete state
            
    /**
     * Constructed once per task object, so every run reuses this instance.
     */
    private BatchJob paasSyncJob = new PaasInstanceSyncJob(SYNC_ACTIVE);

    public SyncFullPaasInstancesTask()
    {
        super(true);
    }

    @Override
    public boolean isEnabled()
    {
        return DataUtils.getConfig().isPaaSBackgroundJobEabled();
    }

    @Override
    public long getIntervalInSec()
    {
        return DataUtils.getConfig().
            getPaaSBackgroundTaskIntervalInSec();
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
            // A thrown exception leaves totalNumItem at its initial 0.
            totalNumItem = paasSyncJob.executeJob();
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Exception occurred during running syncing active Paas instances: ", e);
        }
        finally
        {
            // Always logged. Elapsed milliseconds divided by 1000 truncate, so 2500 ms shows as 2
            // seconds.
            s_logger.log(Level.INFO, "total number of processed identity domains: " + totalNumItem + "  in " +
                        ((System.currentTimeMillis() - startTime) / 1000) + " seconds.");
        }
        
    }
}
