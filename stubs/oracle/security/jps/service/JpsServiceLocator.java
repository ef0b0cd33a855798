// Stand-in for Oracle Platform Security Services (JPS): the service locator. It serves only the
// credential store, a file named by the system property tas.credstore.file (see CredentialStore).
package oracle.security.jps.service;

import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;

public class JpsServiceLocator {
    public static final String CREDSTORE_FILE_PROPERTY = "tas.credstore.file";

    private static final JpsServiceLocator s_instance = new JpsServiceLocator();

    public static JpsServiceLocator getServiceLocator() {
        return s_instance;
    }

    public Object lookup(Class<?> serviceClass) throws JpsException {
        if (serviceClass != CredentialStore.class) {
            throw new JpsException("No such service: " + serviceClass.getName());
        }
        String file = System.getProperty(CREDSTORE_FILE_PROPERTY);
        if (file == null || file.trim().isEmpty()) {
            throw new JpsException("No credential store configured (system property " + CREDSTORE_FILE_PROPERTY + ")");
        }
        return new CredentialStore(file.trim());
    }
}
