/*
 * Servlet context listener for the central deployment. Startup sets the tas.j2ee.env system
 * property, registers TasRestConfigMBean, TractlMBean and BulkLoadProcessorMBean, and configures
 * the command-line tool for the MBean domain. It then schedules eleven task classes on one
 * executor, sized by the central thread pool setting. Any startup failure is logged and rethrown
 * as IllegalStateException. Shutdown unregisters the MBeans before stopping the executor, which is
 * held in a static field between the two callbacks.
 */
package oracle.tas.rest.common.service;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.cloud.mbean.commandline.setup.CmdlineSetup;
import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;
import oracle.tas.rest.common.service.tasks.AttachmentCleanupTask;
import oracle.tas.rest.common.service.tasks.BulkLoadEntryProcessor;
import oracle.tas.rest.common.service.tasks.CommunicationMessageLogCleanupTask;
import oracle.tas.rest.common.service.tasks.CommunicationNotificationSenderTask;
import oracle.tas.rest.common.service.tasks.CommunicationRecipientSyncTask;
import oracle.tas.rest.common.service.tasks.EventToCustomerCommunicationTask;
import oracle.tas.rest.common.service.tasks.ImpersonationGrantCleanupTask;
import oracle.tas.rest.common.service.tasks.SyncActiveComputeInstancesTask;
import oracle.tas.rest.common.service.tasks.SyncFullComputeInstancesTask;
import oracle.tas.rest.common.service.tasks.SyncPaasInstancesTask;
import oracle.tas.rest.common.service.tasks.TasConfigReloaderTask;
import oracle.tas.rest.common.utils.DataUtils;

public class TasCentralLifecycleContextListener implements ServletContextListener {

    public static final String J2EE_ENV = "tas.j2ee.env";

    private static final String CMDLINE_TOOL_NAME = "tractl";

    private static BackgroundTasksExecutor s_backgroundTasksExecutor;

    private static Logger s_logger = Logger.getLogger(TasCentralLifecycleContextListener.class.getName());

    public void contextInitialized(ServletContextEvent event) {
        try {
            // Set first, before any MBean or task is created.
            System.setProperty(J2EE_ENV, "true");
            s_logger.log(Level.INFO, "contextInitialized was called");

            // Register all MBeans individually.
            initMBeans();

            // Keys and resource paths passed to CmdlineSetup; the domain matches the one
            // MBeanHelper assigns to the manager.
            Map<String, String> configProperties = new HashMap<String, String>();
            configProperties.put("CMDLINE_TOOL_NAME", CMDLINE_TOOL_NAME);
            configProperties.put("MANAGED_DOMAIN", MBeanHelper.getDomain());
            configProperties.put("CMD_PROPERTIES_FILE_PATH", "oracle/tas/rest/commandline/conf/commands.properties");
            configProperties.put("CUSTOM_CMDLINE_CLASSPATH", "oracle/tas/rest/commandline/conf/cmdline.classpath.properties");
            CmdlineSetup.setup(configProperties);

            s_backgroundTasksExecutor = new BackgroundTasksExecutor();
            // All eleven classes share this pool, so a pool smaller than the total number of task
            // instances delays some runs. The listing order affects only the order of scheduling.
            // Start offsets reset for each class, so instances are staggered within a class but
            // not across classes.
            s_backgroundTasksExecutor.initialize(DataUtils.getConfig().getBgCentralThreadPoolCount(), 
                AttachmentCleanupTask.class,
                CommunicationNotificationSenderTask.class, 
                EventToCustomerCommunicationTask.class,
                TasConfigReloaderTask.class,
                CommunicationMessageLogCleanupTask.class,
                BulkLoadEntryProcessor.class,
                CommunicationRecipientSyncTask.class,
                ImpersonationGrantCleanupTask.class,
                SyncPaasInstancesTask.class,
                SyncFullComputeInstancesTask.class,
                SyncActiveComputeInstancesTask.class
                );

            s_logger.log(Level.INFO, "contextInitialized completed");
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Failed to initialize Service Instance.", e);
            // Wrapping the failure in an unchecked exception makes the container treat the
            // deployment as failed to start.
            throw new IllegalStateException(e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
        s_logger.log(Level.INFO, "contextDestroyed was called");
        s_logger.log(Level.INFO, "Unregistering Tas-rest service MBeans.");
        // Goes through MBeanHelper, which creates a manager if none exists yet.
        MBeanHelper.getMBeanManager().unregisterMBeans();
        s_logger.log(Level.INFO, "Tas-rest service MBeans unregistered.");
        s_backgroundTasksExecutor.shutdown();
        s_logger.log(Level.INFO, "contextDestroyed completed");

    }

    private void initMBeans() throws Exception {
        s_logger.log(Level.INFO, "Registering Tas-rest service MBeans.");
        // The first call here initializes the manager through MBeanHelper, against the JDBC store
        // unless useInMemoryStore ran earlier; any createMBean that throws aborts startup.
        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        MBeanHelper.getMBeanManager().createMBean(TractlMBean.class);
        MBeanHelper.getMBeanManager().createMBean(BulkLoadProcessorMBean.class);
        s_logger.log(Level.INFO, "Tas-rest service MBeans registered.");
    }
}
