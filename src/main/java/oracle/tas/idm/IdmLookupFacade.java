package oracle.tas.idm;

import com.sun.jersey.api.client.ClientResponse;

import java.util.Collection;

import oracle.tas.Id;
import oracle.tas.idm.idmrestclient.IdmRestConnection;
import oracle.tas.notification.recipient.NotificationContact;

/**
 * Identity lookups: administrators, a user's roles, and each domain's IDM REST connection.
 */
public interface IdmLookupFacade {

    public Collection<NotificationContact> getIdentityDomainAdministratorUsers(String identityDomainName) throws IdmLookupException;

    public Collection<NotificationContact> getServiceAdministratorUsers(Id identityDomainId, Id subscriptionId) throws IdmLookupException;

    public IdmUserRolesResultSet getRolesForUser(String identityDomainName, String userName) throws IdmLookupException;

    /**
     * One result set per domain name, in the given order. A domain missing from the cache gives a
     * null role list, or IdmLookupException when failOnUnknownDomain is true.
     */
    public Collection<IdmUserRolesResultSet> getRolesForUser(Collection<String> identityDomainNames, String userName,
                                                             boolean failOnUnknownDomain) throws IdmLookupException;

    /**
     * Null when the domain is not in the cache.
     */
    public IdmRestConnection getIdmRestConnectionFromDomainName(String identityDomainName) throws IdmLookupException;

    /**
     * The connection whose My Services base URL serves the domain; null when the domain is not in
     * the cache.
     */
    public IdmRestConnection getMyServicesBaseUrlFromDomainName(String identityDomainName) throws IdmLookupException;

    /**
     * Asks the domain's IDM REST server whether the user name and password are valid, and returns
     * its answer.
     */
    public ClientResponse.Status validateUserCredential(String userName, String password, String identityDomainName) throws IdmLookupException;
}
