package oracle.tas.common.db;

/**
 * The database settings do not describe a usable data source.
 */
public class MalformedDbConfiguration extends Exception {
    public MalformedDbConfiguration(String message) {
        super(message);
    }
}
