/*
 * Holds one lazily created MBeanManager for the whole process. It uses a fixed domain and either
 * the jdbc/oracle/tasrest data source or an in-memory store. getMBeanManager skips locking once
 * the manager exists, while init is synchronized and checks for null again, so concurrent first
 * calls create the manager only once.
 */
package oracle.tas.rest.common.service;

import oracle.cloud.mbean.MBeanManager;

public class MBeanHelper {
    private static MBeanManager beanManager = null;
    private static final String DOMAIN_NAME = "oracle.tas.rest.config";

    private static boolean useInMemoryStore = false;
    
    private static synchronized void init() {
        if (beanManager == null) {
            try {
                MBeanManager.setDomain(DOMAIN_NAME);
                if (useInMemoryStore) {
                    // passing null will use in memory store.
                    MBeanManager.init((String) null);
                } else {
                    MBeanManager.init("jdbc/oracle/tasrest");
                }
                beanManager = MBeanManager.getInstance();
            } catch (Exception e) {
                // beanManager stays null on failure, so the next getMBeanManager call tries again.
                throw new RuntimeException(e);
            }
        }
    }

    public static MBeanManager getMBeanManager() {
        if (beanManager == null) {
            init();
        }
        return beanManager;
    }

    public static String getDomain() {
        return DOMAIN_NAME;
    }

    /**
     * Has an effect only before the manager exists; it then switches to the in-memory store and
     * registers TasRestConfigMBean with default properties.
     */
    public static void useInMemoryStore() {
        try {
            if (beanManager == null) {
                useInMemoryStore = true;
                init();
                // create default properties
                getMBeanManager().createMBean(TasRestConfigMBean.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
