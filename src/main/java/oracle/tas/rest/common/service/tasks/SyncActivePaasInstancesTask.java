/*
 * Runs the PaaS-instance sync batch job in active-only mode on its own configured interval. The
 * task is clustered, and each run times the job and logs the count it returned, even when the job
 * fails.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.batch.process.BatchJob;
import oracle.tas.rest.batch.process.PaasInstanceSyncJob;
import oracle.tas.rest.common.utils.DataUtils;

public class SyncActivePaasInstancesTask extends BaseTask
{
    private static Logger s_logger = Logger.getLogger(SyncActivePaasInstancesTask.class.getName());
    private final static boolean DO_AS_OPS = true;
    private final static boolean SYNC_ACTIVE = true; // means that should sync only non-deleted instances
    
    /**
     * Created once with SYNC_ACTIVE true and shared by all runs of this task object.
     */
    private BatchJob paasSyncJob = new PaasInstanceSyncJob(SYNC_ACTIVE);

    public SyncActivePaasInstancesTask()
    {
        super(true);
    }

    @Override
    public boolean isEnabled()
    {
        return DataUtils.getConfig().isActivePaaSBackgroundJobEabled();
    }

    @Override
    public long getIntervalInSec()
    {
        return DataUtils.getConfig().
            getActivePaaSBackgroundTaskIntervalInSec();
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
            // An exception leaves totalNumItem at 0, and that 0 is what the finally block logs.
            totalNumItem = paasSyncJob.executeJob();
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Exception occurred during running syncing active Paas instances: ", e);
        }
        finally
        {
            // The division truncates to whole seconds, so a run under one second logs 0 seconds.
            s_logger.log(Level.INFO, "total number of processed identity domains: " + totalNumItem + "  in " +
                ((System.currentTimeMillis() - startTime) / 1000) + " seconds.");
        }
        
    }
}
