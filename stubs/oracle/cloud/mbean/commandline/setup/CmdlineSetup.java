/*
 * Plain stand-in for the MBean framework's oracle.cloud.mbean.commandline.setup.CmdlineSetup, which
 * installs the framework's own command line tool (tractl). That tool is not rebuilt: the MBeans it
 * edits are reached with any JMX client (e.g. jconsole) in the domain named by MANAGED_DOMAIN.
 */
package oracle.cloud.mbean.commandline.setup;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdlineSetup {
    private static Logger s_logger = Logger.getLogger(CmdlineSetup.class.getName());

    public static void setup(Map<String, String> configProperties) {
        s_logger.log(Level.INFO, "Command line tool " + configProperties.get("CMDLINE_TOOL_NAME")
                + " is not installed; use a JMX client on domain " + configProperties.get("MANAGED_DOMAIN"));
    }
}
