/*
 * Sets up the service when the web application starts and tears it down when it stops. On start it
 * sets a system property marking the container environment, registers three configuration MBeans,
 * configures the command-line tool and starts a background task executor. On stop it unregisters
 * the MBeans and shuts that executor down. The executor is kept in a static field so the stop
 * callback can reach the instance created at start.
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
import oracle.tas.rest.common.service.tasks.BulkLoadEntryProcessor;
import oracle.tas.rest.common.service.tasks.TasConfigReloaderTask;
import oracle.tas.rest.common.utils.DataUtils;

/**
 * The class runs on start and shutdown of the web application.
 */
public class TasDataCenterLifecycleContextListener implements ServletContextListener {
    /**
     * Public so other code can read this system property; contextInitialized sets it to "true".
     */
    public final static String J2EE_ENV = "tas.j2ee.env";
    private final static String CMDLINE_TOOL_NAME = "tractl";
    private static BackgroundTasksExecutor s_backgroundTasksExecutor;
    private static Logger s_logger = Logger.getLogger(TasDataCenterLifecycleContextListener.class.getName());

    @Override
    public void contextInitialized(ServletContextEvent event) {
        try{
        System.setProperty(J2EE_ENV, "true");
        s_logger.log(Level.INFO, "contextInitialized was called");
        // MBeans are registered before the command line and executor are set up, so any failure
        // here skips both of those steps.
        initMBeans();
        
        //init commandline
        Map<String, String> configProperties = new HashMap<String, String>();
        
        configProperties.put("CMDLINE_TOOL_NAME", CMDLINE_TOOL_NAME);
        // The command-line setup gets the managed domain from MBeanHelper, together with the tool
        // name and two classpath resource paths.
        configProperties.put("MANAGED_DOMAIN", MBeanHelper.getDomain());
        configProperties.put("CMD_PROPERTIES_FILE_PATH", "oracle/tas/rest/commandline/conf/commands.properties");
        configProperties.put("CUSTOM_CMDLINE_CLASSPATH", "oracle/tas/rest/commandline/conf/cmdline.classpath.properties");
        CmdlineSetup.setup(configProperties);
        
        //initialize BackgroundTasksExecutor
        s_backgroundTasksExecutor = new BackgroundTasksExecutor();
        // The pool size comes from the loaded configuration, and the executor is given the
        // config-reloader and bulk-load task classes to run.
        s_backgroundTasksExecutor.initialize(DataUtils.getConfig().getBgDataCenterThreadPoolCount(), TasConfigReloaderTask.class, 
                BulkLoadEntryProcessor.class);
        s_logger.log(Level.INFO, "contextInitialized completed");
        }catch(Exception e){
            s_logger.log(Level.SEVERE, "Failed to initialize Service Instance.", e);
            // Logged and rethrown unchecked so the container sees the start-up failure instead of
            // running a half-initialised service.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        s_logger.log(Level.INFO, "contextDestroyed was called");
        s_logger.log(Level.INFO, "Unregistering Tas-rest service MBeans.");
        // MBeans are unregistered first, then the executor created in contextInitialized is shut
        // down.
        MBeanHelper.getMBeanManager().unregisterMBeans();
        s_logger.log(Level.INFO, "Tas-rest service MBeans unregistered.");
        //shutdown BackgroundTasksExecutor
        s_backgroundTasksExecutor.shutdown();
        s_logger.log(Level.INFO, "contextDestroyed completed");
    }

    /**
     * Each createMBean call registers one MBean interface; an exception from any of them
     * propagates to contextInitialized and leaves the later ones unregistered.
     */
    private void initMBeans() throws Exception {
        //Register Tas-rest service MBeans
        s_logger.log(Level.INFO, "Registering Tas-rest service MBeans.");
        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        MBeanHelper.getMBeanManager().createMBean(TractlMBean.class);
        MBeanHelper.getMBeanManager().createMBean(BulkLoadProcessorMBean.class);
        s_logger.log(Level.INFO, "Tas-rest service MBeans registered.");
    }
}
