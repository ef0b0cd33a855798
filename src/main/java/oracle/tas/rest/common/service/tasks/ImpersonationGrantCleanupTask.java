/*
 * Deletes old impersonation grants on a schedule. The task is enabled and timed by config, is
 * marked clustered, and its whole work is a single DAO cleanup call.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Logger;

import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;

public class ImpersonationGrantCleanupTask  extends BaseTask
{
    private static Logger s_logger = Logger.getLogger(ImpersonationGrantCleanupTask.class.getName());

    public ImpersonationGrantCleanupTask()
    {
        super(true);
    }

    @Override
    public boolean isEnabled()
    {
        return DataUtils.getConfig().isImpersonationGrantCleanupTaskEnabled();
    }

    @Override
    public long getInitialDelayInSec()
    {
        return DataUtils.getConfig().
                getImpersonationGrantCleanupBackgroundTaskInitialDelayInSec();
    }

    @Override
    public long getIntervalInSec()
    {
        return DataUtils.getConfig().
        getImpersonationGrantCleanupBackgroundTaskIntervalInSec();
    }

    /**
     * Always clustered, unlike tasks that leave isClustered to BaseTask.
     */
    @Override
    public boolean isClustered()
    {
        return true;
    }

    @Override
    public void doTask()
    {
        // Both handlers log only e.toString(), without the stack trace, and the exception is
        // swallowed so the run just ends.
        try
        {
            DAOFactory.getFactory().getImpersonationGrantDAO().
                cleanupOldImpersonationGrants();
        }
        catch (RuntimeException e)
        {
            s_logger.severe("ImpersonationGrantCleanupTask RTException " + e);
        }
        catch (Exception e)
        {
            s_logger.severe("ImpersonationGrantCleanupTask Exception " + e);
        }
    }
}
