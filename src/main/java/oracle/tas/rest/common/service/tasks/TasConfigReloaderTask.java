/*
 * Background task that asks the DbConfigurationInitializerManager singleton to reload the
 * configuration on every run. It is always enabled, and any exception is logged at SEVERE so that
 * the run returns normally.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.config.impl.DbConfigurationInitializerManager;

public class TasConfigReloaderTask extends BaseTask {

    private static Logger s_logger = Logger.getLogger(TasConfigReloaderTask.class.getName());

    public TasConfigReloaderTask() {
        super(false);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
    
    @Override
    public void doTask() {
        s_logger.entering(TasConfigReloaderTask.class.getName(), "run");

        try {
            DbConfigurationInitializerManager.getInstance().reloadConfiguration();
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Exception",e);
        }

        s_logger.exiting(TasConfigReloaderTask.class.getName(), "run");
    }
}
