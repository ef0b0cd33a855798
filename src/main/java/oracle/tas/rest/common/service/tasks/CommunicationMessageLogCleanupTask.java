/*
 * Removes customer communication message log renderings using two cutoff dates, each computed as
 * now minus a configured number of days. Enablement, initial delay and interval also come from
 * config. Any exception is logged at SEVERE and swallowed, so BaseTask.run() sees a normal return.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.Date;
import java.util.logging.Logger;

import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;

public class CommunicationMessageLogCleanupTask extends BaseTask {
    private static Logger s_logger = Logger.getLogger(CommunicationMessageLogCleanupTask.class.getName());

    public CommunicationMessageLogCleanupTask() {
        super(true);
    }

    @Override
    public boolean isEnabled() {
        return DataUtils.getConfig().isCustomerCommunicationRenderingCleanupTaskEnabled();
    }

    @Override
    public long getInitialDelayInSec() {
        return DataUtils.getConfig().getCustomerCommunicationRenderingCleanupBackgroundTaskInitialDelayInSec();
    }

    @Override
    public long getIntervalInSec() {
        return DataUtils.getConfig().getCustomerCommunicationRenderingCleanupBackgroundTaskIntervalInSec();
    }

    @Override
    public void doTask() {
        try {
            // Read once so that both cutoffs are measured from the same instant.
            long now = (new Date()).getTime();
            DAOFactory
                    .getFactory()
                    .getCommunicationMessageLogDAO()
                    .cleanupMessageLogsRenderings(
                        new Date(now - DataUtils.getConfig().getCustomerCommunicationRenderingCleanUpEndDateInDays() * 24L * 60L * 60L
                                * 1000L),
                        new Date(now - DataUtils.getConfig().getCustomerCommunicationRenderingCleanUpModifiedOnInDays() * 24L * 60L
                                * 60L * 1000L));

        } catch (RuntimeException e) {
            // Both handlers log only the exception text, with no stack trace.
            s_logger.severe("CustomerCommunicationRenderingCleanupTask RTException " + e);

        } catch (Exception e) {
            s_logger.severe("CustomerCommunicationRenderingCleanupTask Exception " + e);
        }

    }

}
