package oracle.tas.rest.common.utils;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import oracle.tas.idm.idmrestclient.IdmRestConnection;
import oracle.tas.idm.impl.IdmLookupFactory;
import oracle.tas.rest.common.exceptions.AccessDeniedException;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.exceptions.NotFoundException;
import oracle.tas.rest.common.exceptions.UnAuthorizedException;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestClient;
import oracle.tas.rest.model.CentrallyAccessedUser;
import oracle.tas.rest.model.IdmUser;
import oracle.tas.rest.model.IdmUsers;
import oracle.tas.security.Credential;
import oracle.tas.security.CredentialStoreHelper;

/**
 * A Helper class that contains routines to validate user credentials and talk to IDM REST.
 */
public class IdmRestUtil {
    private static Logger s_logger = Logger.getLogger(IdmRestUtil.class.getName());
    
    /**
     * Created eagerly when the class loads. The instance holds no state, so every caller shares
     * it.
     */
    private static IdmRestUtil s_instance = new IdmRestUtil();

    private IdmRestUtil() {
        // Singleton class. Prevent construction
    }
    
    /**
     * Provides a singleton access to the IdmRestUtil class.
     * @return the single IdmRestUtil instance
     */
    public static IdmRestUtil getInstance() {
        return s_instance;
    }

    /**
     * Method that validates user credentials through the IdmLookupFacade.
     * </p>
     * This method will throw an UnAuthorizedException if the user credentials are invalid, and an
     * AccessDeniedException if they can't be validated.
     * @param userName
     * @param userPassword
     * @param identityDomainName
     */
    public void validateUserCredentials(String userName, String userPassword, String identityDomainName) {
        ClientResponse.Status status = null;
        try {
            status =
                    IdmLookupFactory.getIdmLookupFacadeImplForCache().validateUserCredential(userName, userPassword,
                        identityDomainName);
        } catch (RuntimeException e) {
            // Any failure of the lookup itself, checked or unchecked, becomes
            // AccessDeniedException. "Could not be checked" is kept apart from "wrong
            // credentials".
            throw new AccessDeniedException(e);
        } catch (Exception e) {
            throw new AccessDeniedException(e);
        }
        if (status.getFamily() != Response.Status.Family.SUCCESSFUL) {
            // Only 401 and 403 mean the credentials are wrong and give UnAuthorizedException. Any
            // other non-2xx status, such as 404 or 500, gives AccessDeniedException with the code
            // in the message.
            if (status == ClientResponse.Status.UNAUTHORIZED || status == ClientResponse.Status.FORBIDDEN) {
                throw new UnAuthorizedException("User credentials " + userName + " invalid for " +
                     identityDomainName);  
            }
            throw new AccessDeniedException("User credentials " + userName + " cannot be validated for " +
                identityDomainName + ", resp: " + status.getStatusCode() + " " + status);
        }
    }

    /**
     * Return an IdmUsers Collection corresponding to the user email for each data center whose identifier is
     * within includeDataCenters.
     * @param userEmail
     * @param connections
     * @param includeDataCenters
     */
    public Collection<IdmUsers<IdmUser>> getIdmUsers(String userEmail,Collection<IdmRestConnection> connections,Set<String> includeDataCenters) {
        // Never returns null. A connection adds nothing if it is outside includeDataCenters, has
        // no credentials, fails, or returns no users, so an empty result can mean any of these.
        Collection<IdmUsers<IdmUser>> idmUsersCol = new ArrayList<IdmUsers<IdmUser>>();

        // Create the client once for the whole process
        ClientConfig config = new DefaultClientConfig();
        // POJO mapping lets the JSON body be read straight into IdmUsers<IdmUser> through the
        // GenericType in the per-connection call.
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        // One client is shared by every connection in the loop rather than built per request, and
        // destroyed after it.
        Client client = Client.create(config);
        IdmUsers<IdmUser> idmUsers;
        for(IdmRestConnection idmConnection : connections)
        {
           
            // Membership is tested on the connection's datacenter id. An empty set skips every
            // connection.
            if(includeDataCenters.contains(idmConnection.getDatacenter())){
                s_logger.finest("Retrieving from idm-rest connection:"+idmConnection.toString());
                // A failure on one connection is logged and the loop moves on, so one failing
                // endpoint does not lose results already gathered or still to come.
                try {
                idmUsers=getIdmUsers(userEmail, idmConnection,client);
                      
                    if(idmUsers!=null)
                    {
                        if(idmUsers.getItems()!=null && !idmUsers.getItems().isEmpty()){
                            idmUsersCol.add(idmUsers);
                        }
                    }
                    
                   } catch (Exception ex) {
                        // Log the servers that are failing but keeps trying other endpoints
                        s_logger
                          .log(Level.SEVERE,
                                        "Exception caught while trying to retreive Idm users from Idm Connection: '"
                                            + idmConnection.toString() + "'. Will continue fetching from other available connections... ");
                         
                    }
              
         }
        }
        client.destroy();
        return idmUsersCol;
    }

    /**
     * Return an IdmUsers Collection corresponding to the user email for each data center.
     * @param userEmail
     * @param connections
     */
    public Collection<IdmUsers<IdmUser>> getIdmUsers(String userEmail,Collection<IdmRestConnection> connections) {
        // Same rules as the filtered variant, but every connection is queried. Never returns null.
        Collection<IdmUsers<IdmUser>> idmUsersCol = new ArrayList<IdmUsers<IdmUser>>();

        // Create the client once for the whole process
        ClientConfig config = new DefaultClientConfig();
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        Client client = Client.create(config);
        IdmUsers<IdmUser> idmUsers;
        for(IdmRestConnection idmConnection : connections)
        {
            
            s_logger.finest("Retrieving from idm-rest connection:"+idmConnection.toString());
            try {
            idmUsers=getIdmUsers(userEmail, idmConnection,client);
                  
                if(idmUsers!=null)
                {
                    if(idmUsers.getItems()!=null && !idmUsers.getItems().isEmpty()){
                        idmUsersCol.add(idmUsers);
                    }
                }
                
               } catch (Exception ex) {
                    // Log the servers that are failing but keeps trying other endpoints
                    s_logger
                      .log(Level.SEVERE,
                                    "Exception caught while trying to retreive Idm users from Idm Connection: '"
                                        + idmConnection.toString() + "'. Will continue fetching from other available connections... ");
                     
                }
        
         }
        client.destroy();
        return idmUsersCol;
    }
    /**
     * Helper method to call idm-rest apis with given user email
     * @param userEmail
     * @param idmConnection
     * @param client
     * @return the users found, or null if no credentials are available for the connection
     * @throws UniformInterfaceException
     * @throws Exception
     */
    public IdmUsers<IdmUser> getIdmUsers(String userEmail,IdmRestConnection idmConnection,Client client) throws UniformInterfaceException, Exception
    {
        // Appended directly to the endpoint URL with no separator added.
        String relativePath = "/.common/.cloudPortal/api/v1/users";
        Credential creds = null;
 // first construct the object that will take care of authentication with IDM REST
        creds =
            new CredentialStoreHelper().checkCsfKey(idmConnection.getCredentialMap(),
                                                    idmConnection.getCredentialKey(), false);
        // Missing credentials are not an error here. Null is returned, and the collection methods
        // treat it like an empty result.
        if (creds == null) {
            s_logger.warning("Failed to retrieve Credentials for map '" +
                         idmConnection.getCredentialMap() + "' and key '" +
                         idmConnection.getCredentialKey() +
                         "'. Skipping idm-rest call.");
            return null;

        }
        HTTPBasicAuthFilter basicAuthFilter =
            new HTTPBasicAuthFilter(creds.getUserName(), creds.getPassword());
        String idmRestUrl  = idmConnection.getEndpointUrl(); 
        
        WebResource webResource = client.resource(idmRestUrl  + relativePath);
        // Every request through this resource carries basic auth with the stored user name and
        // password.
        webResource.addFilter(basicAuthFilter);

        MultivaluedMap<String, String> parameters =
            new MultivaluedMapImpl();

        // URL encode the email so characters such as the plus sign are kept
        parameters.add("email", URLEncoder.encode(userEmail,"UTF-8"));
           
        // queryParams returns a new resource, so the result must be reassigned for the email
        // parameter to be sent.
        webResource = webResource.queryParams(parameters);
        IdmUsers<IdmUser> idmUsers = null;
        try {
            s_logger.finer("Invoking IDMREST with " +
                           webResource.toString());
            // The Jersey get throws UniformInterfaceException for any status of 300 or above, so
            // only a successful response reaches the checks below.
            idmUsers =
                webResource.accept(MediaType.APPLICATION_JSON).get(new GenericType<IdmUsers<IdmUser>>() {
                                            });
            
            if (idmUsers != null) {
                if(idmUsers.getItems()!=null && !idmUsers.getItems().isEmpty()){
                    
                    // Data center and host are stamped only on non-empty results, which are the
                    // only ones the collection methods keep.
                    idmUsers.setDataCenterId(idmConnection.getDatacenter());
                    idmUsers.setHostUrl(idmConnection.getEndpointUrl());
                    
                    for(IdmUser idmUser: idmUsers.getItems()){
                    //Ensure identity domain is null
                    idmUser.setIdentityDomain(null);
                    }
                    s_logger.finest("IdmUsers payload is :"+idmUsers.toString());
                    }
                }
            
           
            
          return idmUsers;
        } catch (UniformInterfaceException uie) {
            // Logged with the request URI and rethrown unchanged, so the caller decides whether to
            // skip this connection.
            s_logger.log(Level.SEVERE,
                         "Exception caught when invoking IDM Rest with url " +
                         webResource.getURI(), uie);
            
            throw uie;
        } catch (Exception e) {
            s_logger.log(Level.SEVERE,
                         "Exception caught when invoking IDM Rest with url " +
                         webResource.getURI(), e);
            throw e;
        }
        
    }
    
    /**
     * This method gets the user email from the login id.
     * @param userLogin Cannot be NULL or Empty
     * @param targetIdentityDomainName Cannot be NULL or Empty
     * @return For a valid user login id contained in a valid identity domain, this method returns the user's email.
     * Otherwise, NULL is returned.
     */
    public String getIdmUserEmailFromLogin(String userLogin,
                                            String targetIdentityDomainName) {
        // Arguments are checked before any remote call. A null or empty value fails with
        // InvalidArgumentException.
        if ((userLogin == null) || (userLogin.isEmpty()) ||
            (targetIdentityDomainName == null) ||
            (targetIdentityDomainName.isEmpty())) {
            throw new  InvalidArgumentException("Both a valid user login id and an identity domain name must be provided.");
        }
        String userEmail = null;        
        
        IdmRestClient idmClient = null;
        // Get the user email from IDM.
        // Just return the user email if it could be found.
        idmClient = IdmRestClient.getInstance(targetIdentityDomainName);
        if (idmClient == null) {
            throw new NullPointerException("Unable to retrieve a valid IdmRestClient object.");
        }
        
        CentrallyAccessedUser idmUser = null;                    
        try {
            // Only NotFoundException is absorbed, logged and turned into a null email. Any other
            // failure from the client propagates.
            idmUser = IdmRestApiHelper.convertUserResponse((idmClient.getUserByLogin(userLogin)));
        } catch (NotFoundException nfe) {
            StringBuilder sb = new StringBuilder ("The user '");
            sb.append (userLogin);
            sb.append ("' in identity domain '");
            sb.append (targetIdentityDomainName);
            sb.append ("' was not found.");
            s_logger.warning (sb.toString());            
        }
        if (idmUser != null) {
            userEmail = idmUser.getEmail();
        }                               
        return userEmail;        
    }
}
