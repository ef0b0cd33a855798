/*
 * Answers identity lookups from the identity cache tables through the JdbcTemplate of
 * IdmDatabaseHelper, and checks passwords against a domain's IDM REST server. Lookups by domain
 * name first ask the cache for the domain's connection row and treat a missing row as an unknown
 * domain. Depending on the method, an unknown domain throws, gives null, or gives a null role
 * list. The contact queries share one SELECT that joins users to their roles, and the
 * single-domain role lookup delegates to the multi-domain one. One Jersey client is created per
 * facade and is reused by every credential check.
 */
package oracle.tas.idm.impl;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.MediaType;

import oracle.tas.Id;
import oracle.tas.idm.IdmDatabaseHelper;
import oracle.tas.idm.IdmLookupException;
import oracle.tas.idm.IdmLookupFacade;
import oracle.tas.idm.IdmRole;
import oracle.tas.idm.IdmUserRolesResultSet;
import oracle.tas.idm.idmrestclient.IdmRestConnection;
import oracle.tas.notification.DeliveryChannel;
import oracle.tas.notification.recipient.ContactEndPoint;
import oracle.tas.notification.recipient.NotificationContact;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Answers identity lookups from the identity cache tables: idm_cache_identity_domain (each
 * domain's IDM id and IDM REST connection), idm_cache_user and idm_cache_user_role. Only the
 * credential check goes to the domain's IDM REST server. User names match regardless of case.
 */
public class IdmCacheLookupFacade implements IdmLookupFacade {

    /**
     * Joining on upper-cased names matches a user to role rows whatever the case; DISTINCT turns a
     * user who holds several matching roles into a single contact.
     */
    private static final String CONTACT_SELECT =
        "SELECT DISTINCT u.user_name, u.display_name, u.email FROM idm_cache_user u" +
        " JOIN idm_cache_user_role r ON r.identity_domain_name = u.identity_domain_name" +
        " AND upper(r.user_name) = upper(u.user_name)";

    private static final RowMapper<NotificationContact> CONTACT_MAPPER = (rs, i) -> {
        String email = rs.getString(3);
        // A user with no email gets a contact with no endpoints instead of being dropped.
        List<ContactEndPoint> endPoints = email == null ? Collections.<ContactEndPoint>emptyList() :
            Collections.singletonList(new ContactEndPoint(DeliveryChannel.EMAIL, email));
        return new NotificationContact(rs.getString(1), rs.getString(2), endPoints);
    };

    /**
     * Column positions follow the role query in getRolesForUser; getBoolean reads SQL NULL as
     * false, so an unset flag counts as not granted.
     */
    private static final RowMapper<IdmRole> ROLE_MAPPER =
        (rs, i) -> new IdmRole(rs.getString(1), rs.getBoolean(2), rs.getBoolean(3), rs.getBoolean(4), rs.getBoolean(5),
                               rs.getBoolean(6), rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10));

    /**
     * Shared across calls; credentials are attached to each WebResource separately, so they stay
     * with their own request.
     */
    private final Client client = Client.create();

    @Override
    public Collection<NotificationContact> getIdentityDomainAdministratorUsers(String identityDomainName) throws IdmLookupException {
        // Checking the cache first makes an unknown domain an error; otherwise the empty list
        // would look like a domain with no administrators.
        requireCachedDomain(identityDomainName);
        try {
            return IdmDatabaseHelper.getJdbcTemplate().query(CONTACT_SELECT +
                " WHERE u.identity_domain_name = ? AND r.is_domain_admin", CONTACT_MAPPER, identityDomainName);
        } catch (DataAccessException e) {
            throw new IdmLookupException("Cannot read domain administrators of " + identityDomainName, e);
        }
    }

    @Override
    public Collection<NotificationContact> getServiceAdministratorUsers(Id identityDomainId, Id subscriptionId) throws IdmLookupException {
        try {
            // This method does not check the cache first, so an unknown domain id or subscription
            // gives an empty collection. Both ids are compared by their typed text, such as
            // "sysm:" followed by the domain id.
            return IdmDatabaseHelper.getJdbcTemplate().query(CONTACT_SELECT +
                " JOIN idm_cache_identity_domain d ON d.identity_domain_name = u.identity_domain_name" +
                " WHERE d.identity_domain_id = ? AND r.is_admin AND r.is_service AND r.subscription_id = ?",
                CONTACT_MAPPER, identityDomainId.toString(), subscriptionId.toString());
        } catch (DataAccessException e) {
            throw new IdmLookupException("Cannot read service administrators of " + subscriptionId, e);
        }
    }

    @Override
    public IdmUserRolesResultSet getRolesForUser(String identityDomainName, String userName) throws IdmLookupException {
        // The one-element list gives exactly one result set, so next() cannot fail; an unknown
        // domain gives a null role list here, not an exception.
        return getRolesForUser(Collections.singletonList(identityDomainName), userName, false).iterator().next();
    }

    @Override
    public Collection<IdmUserRolesResultSet> getRolesForUser(Collection<String> identityDomainNames, String userName,
                                                             boolean failOnUnknownDomain) throws IdmLookupException {
        Collection<IdmUserRolesResultSet> result = new ArrayList<IdmUserRolesResultSet>();
        // A null collection of names gives an empty result, not an error.
        if (identityDomainNames == null) {
            return result;
        }
        for (String name : identityDomainNames) {
            List<IdmRole> roles = null;
            // Each domain costs two queries: this cache check, then the roles. A cached domain
            // where the user holds no role gives an empty list; a domain not in the cache keeps
            // roles null.
            if (IdmDatabaseHelper.getIdmRestConnection(name) != null) {
                try {
                    roles = IdmDatabaseHelper.getJdbcTemplate().query(
                        "SELECT role_name, is_domain_admin, is_admin, is_service, is_entitlement_admin," +
                        " is_service_entitlement_admin, subscription_id, entitlement_id," +
                        " cloud_credit_service_instance_id, cim_instance_id FROM idm_cache_user_role" +
                        " WHERE identity_domain_name = ? AND upper(user_name) = upper(?)", ROLE_MAPPER, name, userName);
                } catch (DataAccessException e) {
                    throw new IdmLookupException("Cannot read roles of " + userName + " in " + name, e);
                }
            } else if (failOnUnknownDomain) {
                // Result sets already built for earlier domains are dropped when a later domain is
                // unknown.
                throw new IdmLookupException("Identity domain not in the IDM cache: " + name);
            }
            // Added even when roles is null, so the result has one entry per name, in iteration
            // order.
            result.add(new IdmUserRolesResultSet(name, roles));
        }
        return result;
    }

    @Override
    public IdmRestConnection getIdmRestConnectionFromDomainName(String identityDomainName) throws IdmLookupException {
        // Both connection getters return the same cached row, which includes myservices_base_url;
        // IdmDatabaseHelper.listIdmRestConnections returns that column as null.
        return IdmDatabaseHelper.getIdmRestConnection(identityDomainName);
    }

    @Override
    public IdmRestConnection getMyServicesBaseUrlFromDomainName(String identityDomainName) throws IdmLookupException {
        return IdmDatabaseHelper.getIdmRestConnection(identityDomainName);
    }

    /**
     * GET {endpointUrl}/{identityDomainName}/.bulkLoad/api/v1/users?userLogin={userName} with the
     * user's own name and password as Basic auth; the server's status is the answer (401, with no
     * call, when either is missing).
     */
    @Override
    public ClientResponse.Status validateUserCredential(String userName, String password, String identityDomainName) throws IdmLookupException {
        // The domain and endpoint checks come before the credential check, so an unknown domain
        // throws even when no credentials were given.
        IdmRestConnection conn = requireCachedDomain(identityDomainName);
        if (conn.getEndpointUrl() == null) {
            throw new IdmLookupException("No IDM REST endpoint for " + identityDomainName);
        }
        if (userName == null || password == null) {
            // no Basic credentials (e.g. a Bearer or Digest header): the IDM would refuse them
            return ClientResponse.Status.UNAUTHORIZED;
        }
        ClientResponse response = null;
        try {
            // The user name is URL-encoded for the query string, so the user name "a b" is sent as
            // "a+b".
            WebResource resource = client.resource(conn.getEndpointUrl() + "/" + identityDomainName +
                "/.bulkLoad/api/v1/users?userLogin=" + URLEncoder.encode(userName, "UTF-8"));
            resource.addFilter(new HTTPBasicAuthFilter(userName, password));
            response = resource.accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
            // fromStatusCode gives null for a code that the Jersey Status enum does not list; that
            // case is thrown rather than returned.
            ClientResponse.Status status = ClientResponse.Status.fromStatusCode(response.getStatus());
            if (status == null) {
                throw new IdmLookupException("Unexpected status from IDM REST: " + response.getStatus());
            }
            return status;
        } catch (ClientHandlerException e) {
            // ClientHandlerException covers transport failures, such as a refused or timed-out
            // connection.
            throw new IdmLookupException("IDM REST server of " + identityDomainName + " cannot be reached", e);
        } catch (UnsupportedEncodingException e) {
            throw new IdmLookupException("Cannot encode " + userName, e);
        } finally {
            // Closing in finally releases the HTTP connection on every path, including the throw
            // for an unexpected status.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Shared guard that turns a missing cache row into IdmLookupException, so callers always get a
     * non-null connection.
     */
    private IdmRestConnection requireCachedDomain(String identityDomainName) throws IdmLookupException {
        IdmRestConnection conn = IdmDatabaseHelper.getIdmRestConnection(identityDomainName);
        if (conn == null) {
            throw new IdmLookupException("Identity domain not in the IDM cache: " + identityDomainName);
        }
        return conn;
    }
}
