/*
 * Registers three configuration MBeans once for the class and reaches the same values in two ways:
 * by ObjectName through the platform MBeanServer, and through the DataUtils.getConfig() proxy.
 * Because the MBeans live for the whole class, tests that change a value set it back before
 * returning.
 */
package oracle.tas.rest.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;
import oracle.tas.rest.common.utils.DataUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration MBeans as the lifecycle listeners register them: defaults, reads through
 * DataUtils.getConfig(), changes over JMX and values refused by their validators.
 */
public class ConfigMBeansTest {
    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
    private static ObjectName config;
    private static ObjectName tractl;

    @BeforeClass
    public static void register() throws Exception {
        // Each MBean is registered under the helper's domain with its type set to the interface's
        // simple name, as the ObjectNames below spell out.
        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
        MBeanHelper.getMBeanManager().createMBean(TractlMBean.class);
        MBeanHelper.getMBeanManager().createMBean(BulkLoadProcessorMBean.class);
        config = new ObjectName(MBeanHelper.getDomain() + ":type=TasRestConfigMBean");
        tractl = new ObjectName(MBeanHelper.getDomain() + ":type=TractlMBean");
    }

    @Test
    public void registeredWithDefaults() throws Exception {
        assertEquals(10, DataUtils.getConfig().getBgCentralThreadPoolCount());
        assertEquals(250L, DataUtils.getConfig().getCustomAttributesMaxLimit());
        assertTrue(DataUtils.getConfig().isAttachmentCleanupBackgroundTaskEnabled());
        // JMX returns the value boxed, so it is compared with an Integer 8001.
        assertEquals(8001, SERVER.getAttribute(tractl, "TasCentralPort"));
        BulkLoadProcessorMBean bulkLoad = MBeanHelper.getMBeanManager().getMBean(BulkLoadProcessorMBean.class);
        assertEquals(300, bulkLoad.getDbPollingIntervalInSecs());
        assertEquals("5,30,90", bulkLoad.getOperationRetryScheme());
    }

    @Test
    public void changedOverJmx() throws Exception {
        // A write over JMX is seen by the proxy, and a write through the proxy is seen over JMX.
        SERVER.setAttribute(config, new Attribute("BgDataCenterThreadPoolCount", 4));
        assertEquals(4, DataUtils.getConfig().getBgDataCenterThreadPoolCount());
        DataUtils.getConfig().setSdiRequestsMaxLimit(60L);
        assertEquals(60L, SERVER.getAttribute(config, "SdiRequestsMaxLimit"));
        // Sets both values back, to 1 and 50.
        SERVER.setAttribute(config, new Attribute("BgDataCenterThreadPoolCount", 1));
        DataUtils.getConfig().setSdiRequestsMaxLimit(50L);
    }

    @Test
    public void valuesRefusedByValidators() throws Exception {
        // validator named on the getter
        assertRefused(config, new Attribute("BgCentralThreadPoolCount", 0));
        // The empty element between the two commas makes the list invalid.
        assertRefused(config, new Attribute("RetryDelaysInMilliSec", "250,,3000"));
        // The refused 0 left the stored value unchanged.
        assertEquals(10, DataUtils.getConfig().getBgCentralThreadPoolCount());
        try {
            // The proxy setter throws the same JMX exception, so direct callers are refused too.
            DataUtils.getConfig().setSdiRequestsMinLimit(-1L);
            fail("negative limit accepted");
        } catch (InvalidAttributeValueException expected) {
        }
        // validators named on the setter
        assertRefused(tractl, new Attribute("TasCentralPort", 65536));
        assertRefused(tractl, new Attribute("TasCentralProtocol", "ftp"));
        SERVER.setAttribute(tractl, new Attribute("TasCentralProtocol", " HTTPS "));
        // The value is stored exactly as given, with its spaces and upper case kept.
        assertEquals(" HTTPS ", SERVER.getAttribute(tractl, "TasCentralProtocol"));
        SERVER.setAttribute(tractl, new Attribute("TasCentralProtocol", "http"));
    }

    private static void assertRefused(ObjectName name, Attribute attribute) throws Exception {
        // fail throws an AssertionError, which this catch does not take, so an accepted value
        // fails the test.
        try {
            SERVER.setAttribute(name, attribute);
            fail(attribute + " accepted");
        } catch (InvalidAttributeValueException expected) {
        }
    }
}
