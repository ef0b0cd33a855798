/*
 * Deletes attachments whose retention end date plus a grace period, in months from config, has
 * passed, and logs how many the DAO reports. It runs only while the config flag allows it, at a
 * config-set interval. Any exception is logged as a warning and swallowed, so BaseTask.run() sees
 * a normal return.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;

public class AttachmentCleanupTask extends BaseTask {
    private static Logger s_logger = Logger.getLogger(AttachmentCleanupTask.class.getName());

    public AttachmentCleanupTask() {
        // Passing true makes BaseTask run doTask() inside doAsBackgroundTaskOps, so the DAO call
        // runs under the background identity with operator roles.
        super(true);
    }

    @Override
    public boolean isEnabled() {
        return DataUtils.getConfig().isAttachmentCleanupBackgroundTaskEnabled();
    }

    @Override
    public long getIntervalInSec() {
        return DataUtils.getConfig().getBgAttachmentCleanupTaskInSec();
    }

    @Override
    public void doTask() {
        try {
            long retentionEndDateGracePeriodInMonth = DataUtils.getConfig().getAttachmentRetentionEndDateGracePeriodInMonth();
            // The grace period is read from config on every run, so a changed value applies at the
            // next run.
            long deletedAttachmentNum = DAOFactory.getFactory().getAttachmentDAO().cleanupExpiredAttachments(
                    retentionEndDateGracePeriodInMonth);
            s_logger.log(Level.FINEST, deletedAttachmentNum + " attachments passed their Retention End Date Grace Period");
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Exception occurs during attachments cleanup ", e);
        }
    }
}
