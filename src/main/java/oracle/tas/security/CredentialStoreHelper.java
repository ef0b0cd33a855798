package oracle.tas.security;

import java.util.logging.Logger;

import oracle.security.jps.JpsException;
import oracle.security.jps.service.JpsServiceLocator;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

/**
 * Reads credentials (csf keys) from the credential store.
 */
public class CredentialStoreHelper {
    private static Logger s_logger = Logger.getLogger(CredentialStoreHelper.class.getName());

    /**
     * Looks up the credential stored under mapName and keyName. A missing entry gives null, or
     * CredStoreException when required is true. A store that cannot be read always throws.
     */
    public Credential checkCsfKey(String mapName, String keyName, boolean required) throws CredStoreException {
        CredentialStore store;
        try {
            store = (CredentialStore) JpsServiceLocator.getServiceLocator().lookup(CredentialStore.class);
        } catch (CredStoreException e) {
            throw e;
        } catch (JpsException e) {
            throw new CredStoreException("Unable to locate the Credential store", e);
        }
        PasswordCredential pc = store.getCredential(mapName, keyName);
        if (pc == null) {
            if (required) {
                throw new CredStoreException("No credential for map '" + mapName + "' and key '" + keyName + "'");
            }
            s_logger.fine("No credential for map '" + mapName + "' and key '" + keyName + "'");
            return null;
        }
        return new Credential(pc.getName(), new String(pc.getPassword()));
    }
}
