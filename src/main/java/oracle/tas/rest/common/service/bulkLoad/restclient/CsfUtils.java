package oracle.tas.rest.common.service.bulkLoad.restclient;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.JpsException;
import oracle.security.jps.service.JpsServiceLocator;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

@SuppressWarnings("deprecation")

public class CsfUtils{

final private static Logger s_logger = Logger.getLogger(CsfUtils.class.getName());
private CredentialStore m_store = null;

/**
 * Creates a new instance
 * @throws CredStoreException
 */
public static CsfUtils getInstance() throws CredStoreException 
{
    // Each call builds a new instance and repeats the credential store lookup.
    return new CsfUtils();
}

/**
 * Constructor that looks up the credential store service
 * @throws CredStoreException
 */
private  CsfUtils() throws CredStoreException
{
    // Look up the credential store
    try
    {
        m_store = (CredentialStore)
                JpsServiceLocator.getServiceLocator().lookup(CredentialStore.class);
    }
    catch (JpsException e)
    {
        // The cause is only logged here. The thrown exception keeps the message but not the
        // JpsException.
        s_logger.log(Level.WARNING, "Unable to locate the Credential store", e);
        throw new CredStoreException("Unable to locate the Credential store");
    }
}


/**
 * Gets the credentials from the credential store
 * 
 * @param mapName - The map name in the jps csfid
 * @param keyName - The key name in the jps csfid
 * @return
 */
public PasswordCredential getPassword(final String mapName,final String keyName)
 throws CredStoreException 
{
    PasswordCredential passwordCredential = null;

    try
    {
        // Runs the lookup with this class's privileges, so callers further up the stack do not
        // need credential store permissions of their own.
        passwordCredential = AccessController.doPrivileged(
            new PrivilegedExceptionAction<PasswordCredential>()
            {
                public PasswordCredential run() throws CredStoreException
                {
                    try
                    {
                        // A credential of another type raises ClassCastException, which passes
                        // through uncaught.
                        return (PasswordCredential)m_store.getCredential(mapName, keyName);
                    }
                    catch (CredStoreException e)
                    {
                        s_logger.log(Level.WARNING, "cannot get credential", e);
                        throw e;
                    }
                }
            }
        );
    }
    catch (PrivilegedActionException e)
    {
        // The action throws only CredStoreException, which arrives here wrapped. It is rethrown
        // with that wrapper as its cause.
        throw new CredStoreException("could not call AccessController", e);
    }
    return passwordCredential;
}

}
