/*
 * Servlet context listener that starts and stops this service's shared infrastructure. On startup
 * it sets the tas.j2ee.env system property, registers three MBeans and configures the command-line
 * tool against the MBean domain. It then starts a background executor that runs only
 * TasConfigReloaderTask. Any startup failure is logged and rethrown as IllegalStateException. On
 * shutdown it unregisters the MBeans and then stops the executor, which is kept in a static field.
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
import oracle.tas.rest.common.service.tasks.TasConfigReloaderTask;
import oracle.tas.rest.common.utils.DataUtils;

public class ITasLifecycleContextListener implements ServletContextListener {

    public static final String J2EE_ENV = "tas.j2ee.env";

    private static final String CMDLINE_TOOL_NAME = "tractl";

    /**
     * Static so that contextDestroyed can reach the executor created during contextInitialized.
     */
    private static BackgroundTasksExecutor s_backgroundTasksExecutor;

    private static Logger s_logger = Logger.getLogger(ITasLifecycleContextListener.class.getName());

    public void contextInitialized(ServletContextEvent event) {
        try {
            System.setProperty(J2EE_ENV, "true");
            s_logger.log(Level.INFO, "contextInitialized was called");

            // Register all MBeans individually.
            initMBeans();

            Map<String, String> configProperties = new HashMap<String, String>();
            configProperties.put("CMDLINE_TOOL_NAME", CMDLINE_TOOL_NAME);
            // Uses the same domain constant that MBeanHelper assigns to the manager.
            configProperties.put("MANAGED_DOMAIN", MBeanHelper.getDomain());
            configProperties.put("CMD_PROPERTIES_FILE_PATH", "oracle/tas/rest/commandline/conf/commands.properties");
            configProperties.put("CUSTOM_CMDLINE_CLASSPATH", "oracle/tas/rest/commandline/conf/cmdline.classpath.properties");
            CmdlineSetup.setup(configProperties);

            s_backgroundTasksExecutor = new BackgroundTasksExecutor();
            // The pool size comes from the ITas thread pool setting, and only the config reloader
            // is scheduled here.
            s_backgroundTasksExecutor.initialize(DataUtils.getConfig().getBgITasThreadPoolCount(), TasConfigReloaderTask.class);

            s_logger.log(Level.INFO, "contextInitialized completed");
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Failed to initialize Service Instance.", e);
            // Rethrown unchecked so the servlet container treats startup as failed instead of
            // running half-initialized.
            throw new IllegalStateException(e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
        s_logger.log(Level.INFO, "contextDestroyed was called");
        s_logger.log(Level.INFO, "Unregistering Tas-rest service MBeans.");
        MBeanHelper.getMBeanManager().unregisterMBeans();
        s_logger.log(Level.INFO, "Tas-rest service MBeans unregistered.");
        s_backgroundTasksExecutor.shutdown();
        s_logger.log(Level.INFO, "contextDestroyed completed");

    }

    private void initMBeans() throws Exception {
        s_logger.log(Level.INFO, "Registering Tas-rest service MBeans.");
        // The first getMBeanManager call creates the manager, backed by the JDBC store unless
        // useInMemoryStore was called earlier.
        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        MBeanHelper.getMBeanManager().createMBean(TractlMBean.class);
        MBeanHelper.getMBeanManager().createMBean(BulkLoadProcessorMBean.class);
        s_logger.log(Level.INFO, "Tas-rest service MBeans registered.");
    }
}
