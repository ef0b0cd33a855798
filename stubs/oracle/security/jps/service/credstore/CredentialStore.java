// Stand-in for Oracle Platform Security Services (JPS): the credential store, read from a
// properties file. Each entry is "<map>/<key>=<user>:<password>" (the password is everything
// after the first colon). The file is read again on every lookup.
package oracle.security.jps.service.credstore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CredentialStore {
    private final String file;

    public CredentialStore(String file) {
        this.file = file;
    }

    /**
     * Returns null when the store holds no entry for the map and key.
     */
    public PasswordCredential getCredential(String mapName, String keyName) throws CredStoreException {
        Properties entries = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            entries.load(in);
        } catch (IOException e) {
            throw new CredStoreException("Cannot read credential store " + file, e);
        }
        String value = entries.getProperty(mapName + "/" + keyName);
        if (value == null) {
            return null;
        }
        int colon = value.indexOf(':');
        if (colon < 0) {
            throw new CredStoreException("Credential " + mapName + "/" + keyName + " is not <user>:<password>");
        }
        return new PasswordCredential(value.substring(0, colon), value.substring(colon + 1).toCharArray());
    }
}
