/*
 * Calls a remote identity REST service over HTTP through one Jersey client shared by all
 * instances, to search, create, modify and delete users and to read roles and role grants.
 * getInstance resolves the endpoint and the credential map and key once per instance, either from
 * the IDM lookup cache or from BulkLoadProcessorMBean. Each request then builds its URL on
 * getIdmRestRequestUrl and gets a WebResource with basic auth from getResource. createUser and
 * modifyUser first run processSpecialAttributes, which finds a manager by email or login and adds
 * its id to the operation. Several methods pass a non-success response straight back to the
 * caller, or swap a 404 or an empty search for a built response.
 */
package oracle.tas.rest.common.service.bulkLoad.restclient;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.api.uri.UriComponent;
import com.sun.jersey.core.header.InBoundHeaders;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.MimeUtility;
import javax.ws.rs.core.MediaType;

import oracle.cloud.mbean.MBeanManager;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.tas.idm.IdmLookupException;
import oracle.tas.idm.IdmLookupFacade;
import oracle.tas.idm.idmrestclient.IdmRestConnection;
import oracle.tas.idm.impl.IdmLookupFactory;
import oracle.tas.notification.DeliveryChannel;
import oracle.tas.notification.recipient.ContactEndPoint;
import oracle.tas.notification.recipient.NotificationContact;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.exceptions.ServiceUnavailableException;
import oracle.tas.rest.common.service.bulkLoad.BulkLoadProcessorMBean;
import oracle.tas.rest.common.service.bulkLoad.IdentityOperation;
import oracle.tas.rest.common.service.bulkLoad.IdentityOperation.UserAttribute;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper.Role;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper.RoleGrant;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper.RoleGrants;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper.Roles;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper.User;
import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper.Users;
import oracle.tas.rest.dao.DAOFactory;

/**
 * The Class IdmRestClient.  Simple Jersey client to call ipas Identity api
 */
public class IdmRestClient {

    // default logger instance
    private static final Logger s_logger = Logger.getLogger(IdmRestClient.class.getName());
    /**
     * Canned JSON body with an empty items list. getUserByLogin and getUserByEmail send it in
     * place of a 404, so callers parse a missing user the same way as a search with no hits.
     */
    private static final String EMPTY_USERS = "{\"items\":[ ],\"canonicalLink\": \"/cloudIdentity/.common/.cloudPortal/api/v1/users\"}";
    
    /** The default version. */
    private static String DEFAULT_VERSION = "v1";
    /** Simple and lightweight client that uses the resource interfaces allowing sharing.*/
    private static Client m_client;
    // the IPSA MBean endpoint
    private String m_endpoint = null;
    // the Identity Domain in ipas
    private String m_idDomain = null;
    /**
     * Credential map name and key (next field) under which getResource looks up the basic-auth
     * user and password. initializeEndPoint always sets both together, from the same source as
     * m_endpoint.
     */
    private String m_credMap = null;
    private String m_credKey = null;

    /**
     * Static initializer, deploy a shared a Jersey Client.
     */
    static {
        // One Client is built for the class and used by every instance. POJO mapping lets the
        // Users, Roles and RoleGrants helper types be written to and read from JSON bodies
        // directly.
        ClientConfig clientConfig = new DefaultClientConfig();
        clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        m_client = Client.create(clientConfig);
    }

    /**
     * Instantiates a new identity service client.
     */
    private IdmRestClient() {
        // the user must use getInstance()
    }

    /**
     * A factory method.
     *
     * @param idDomain the IPSA Identity Domain
     * @return an instance IdentityService
     */
    public static IdmRestClient getInstance(String idDomain) {

        // A new instance on each call, so the endpoint and credentials are resolved again every
        // time. The constructor is private and nothing else sets these fields, so callers must
        // come through here.
        IdmRestClient instance = new IdmRestClient();
        instance.initializeEndPoint(idDomain);

        return instance;
    }

    /**
     * Initialize end point and account to access the IPSA Identity Service.<br>
     * Values are looked up on every call and not cached.
     *
     * @param idDomainName the IPSA Identity Domain
     */
    private void initializeEndPoint(
            String idDomainName) {
        this.m_idDomain = idDomainName; 
        
        // With no data center id, the per-domain connection from the IDM lookup cache is
        // preferred. When a data center id is set, the MBean values are used without trying the
        // lookup.
        if (DAOFactory.getFactory().getDataCenterDAO().getDataCenterId() == null) {
          
            // for idcs  init configure 
            try {
                // get config to translate tenant to data center
                IdmRestConnection conInfo = IdmLookupFactory.getIdmLookupFacadeImplForCache().getIdmRestConnectionFromDomainName(this.m_idDomain);

                // ensure they are valid
                if  (conInfo != null) {
                    this.m_endpoint = conInfo.getEndpointUrl();
                    this.m_credMap = conInfo.getCredentialMap();
                    this.m_credKey = conInfo.getCredentialKey();
                } else {
                    // The lookup had no entry for this domain, so the endpoint and credentials
                    // fall back to the MBean-wide values.
                    s_logger.log(Level.SEVERE, "No valid IDM info from TAS configuration. Selecting endpoint URL from BulkLoadProcessorMBean");
                    this.m_endpoint = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getIdentityRestUrl();
                    this.m_credMap = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getCredentialMapName();
                    this.m_credKey = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getCredentialKey();
                }

                // catch and allow to set from mbean.
            } catch (Exception e) {
                // Any exception from the lookup falls back to the same MBean values, so a failed
                // lookup does not stop getInstance.
                s_logger.log(Level.WARNING, "Selecting endpoint URL from BulkLoadProcessorMBean", e);
                this.m_endpoint = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getIdentityRestUrl();          
                this.m_credMap = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getCredentialMapName();
                this.m_credKey = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getCredentialKey();
            }
        } else {            
               this.m_endpoint = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getIdentityRestUrl();          
               this.m_credMap = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getCredentialMapName();
                this.m_credKey = MBeanManager.getInstance().getMBean(BulkLoadProcessorMBean.class).getCredentialKey();
        }
    }

    /**
     * Gets the client.
     *
     * @return the client
     */
    private Client getClient() {
        // Returns the static client, so filters are added per WebResource rather than to this
        // shared object.
        return m_client;
    }

    /**
     * Gets the REST request url.
     *
     * @return the rest request url
     */
    private String getIdmRestRequestUrl() {
        // With endpoint E and domain D this gives E/D/.bulkLoad/api/v1. Every call appends its
        // resource path, such as /users or /roleGrants, to this base.
        return m_endpoint + "/" + m_idDomain + "/" + ".bulkLoad" + "/api/" + DEFAULT_VERSION;
    }

    /**
     * Gets the resource.
     *
     * @param url the url
     * @return the resource
     */
    private WebResource getResource(String url) {
        // Credentials are read from the store on every call, not cached, and the auth filter is
        // attached to this WebResource only.
        WebResource webResource = getClient().resource(url);
        
        PasswordCredential credentials = null;
        
        try {
            // A credential store failure is rethrown unchecked, so public methods surface it
            // without declaring it.
            credentials = CsfUtils.getInstance().getPassword(m_credMap,m_credKey);  
        } catch (CredStoreException e) {
            throw new RuntimeException("csf error", e);
        }
        
        // If no credential is returned, the request goes out with no basic-auth filter.
        if (credentials != null) {
            // The password char array is turned into a String because HTTPBasicAuthFilter takes
            // the password that way here.
            webResource.addFilter(new HTTPBasicAuthFilter(credentials.getName(), new String(credentials.getPassword())));
        }
        return webResource;
    }

    /**
     * The manager must be resolved first so its id is already in the user payload that is POSTed.
     * The service response comes back unchanged.
     */
    public ClientResponse createUser(IdentityOperation op) {
        //Lookup manager if derived
        op = processSpecialAttributes(op);
        
        String url = getIdmRestRequestUrl() + "/users";
        WebResource webResource = getResource(url);
        return webResource.type(MediaType.APPLICATION_JSON).
                accept(MediaType.APPLICATION_JSON).post(ClientResponse.class,op.getUser());
        
    }
    
    /**
     * Deletes in two calls. First it searches by email for derived logins, or by userLogin
     * otherwise. Then it sends DELETE /users/{id} for the first match.
     */
    public ClientResponse deleteUser(IdentityOperation op) {
        String url = null;
        
        try {
            if (op.isDerivedLogin()) {
                url = getIdmRestRequestUrl() + "/users?email=" + URLEncoder.encode(op.getUser().getEmail(),"UTF-8");
            } else {
                url = getIdmRestRequestUrl() + "/users?userLogin=" + URLEncoder.encode(op.getUser().getLogin(),"UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            s_logger.log(Level.SEVERE,"encoding the username to search failed - attempting unencoded",e);
            if (op.isDerivedLogin()) {
                url = getIdmRestRequestUrl() + "/users?email=" + op.getUser().getEmail();
            } else {
                url = getIdmRestRequestUrl() + "/users?userLogin=" + op.getUser().getLogin();
            }            
        }
       
        ClientResponse responseGet = null;
        WebResource webResource = getResource(url);
        responseGet = webResource.type(MediaType.APPLICATION_JSON).
                accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
        Users users = null;
        if (responseGet.getStatus() == HttpURLConnection.HTTP_OK) {
            users  = responseGet.getEntity(Users.class);
            
            // An empty search becomes a built 404 with a text body, so callers can tell
            // nothing-to-delete apart from a failed call.
            if (users == null || users.getItems() == null || users.getItems().isEmpty()) {
                return new ClientResponse(HttpURLConnection.HTTP_NOT_FOUND, new InBoundHeaders(), new ByteArrayInputStream("User to delete expectedly not found".getBytes()), null);
            }
            
            User uToDelete = null;
            Iterator<User> i = users.getItems().iterator();
            // Only the first match is deleted. If the search returns several users, the rest are
            // left in place.
            if (i.hasNext()) {
                uToDelete = i.next();
            } 
           
            // The DELETE path is addressed by the service id from the search, not by the login or
            // email.
            String urlDelete = getIdmRestRequestUrl() + "/users/" + uToDelete.getId();
            

            WebResource webResourceDel = getResource(urlDelete);
            return webResourceDel.type(MediaType.APPLICATION_JSON).
                    accept(MediaType.APPLICATION_JSON).delete(ClientResponse.class);
        } 
        
        // Reached only when the search status was not 200; that search response is returned as is.
        return responseGet;
    }
    
    /**
     * Order matters: find the user, patch it, add a role, then remove a role. Each role step needs
     * the user id from the search. A failed step returns its own response, and the steps before it
     * stay applied.
     */
    public ClientResponse modifyUser(IdentityOperation op) throws UserNotFoundException, RoleNotFoundException {
        //Lookup manager if derived
        op = processSpecialAttributes(op);
        
        String url = null;
        
        try {
            // This lookup is always by userLogin, unlike deleteUser, which searches by email for
            // derived logins.
            url = getIdmRestRequestUrl() + "/users?userLogin=" + URLEncoder.encode(op.getUser().getLogin(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            s_logger.log(Level.SEVERE,"encoding the username to search failed - attempting unencoded",e);
            url = getIdmRestRequestUrl() + "/users?unencodedDueToError=true&userLogin=" + op.getUser().getLogin();
        }
        
        ClientResponse responseGet = null;
        WebResource webResource = getResource(url);
        responseGet = webResource.type(MediaType.APPLICATION_JSON).
                accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
        Users users = null;
        // Any status other than 200 from the search skips every step, and the method returns the
        // search response at the end.
        if (responseGet.getStatus() == HttpURLConnection.HTTP_OK) {
            users  = responseGet.getEntity(Users.class);
            
            if (users == null || users.getItems() == null || users.getItems().isEmpty()) {
                throw new UserNotFoundException();
            }
            
            User uToModify = null;
            Iterator<User> i = users.getItems().iterator();
            if (i.hasNext()) {
                uToModify= i.next();
            } else {
                throw new UserNotFoundException();
            }
            
            // As in deleteUser, the user is addressed by the id found in the search; the role
            // steps below reuse the same user object.
            String urlPatch = getIdmRestRequestUrl() + "/users/" + uToModify.getId();
            
            ClientResponse returnResponse = null;
            WebResource webResourcePatch = getResource(urlPatch);
            // The update is sent as a POST carrying the header X-HTTP-Method-Override: PATCH, with
            // op.getUser() as the body. A service that honours that header treats it as a PATCH.
            returnResponse = webResourcePatch.type(MediaType.APPLICATION_JSON).
                    accept(MediaType.APPLICATION_JSON).
                    header("X-HTTP-Method-Override", "PATCH").
                    post(ClientResponse.class, op.getUser());
            // A patch result outside 200 to 299 ends the method here, and no role step runs.
            if (returnResponse.getStatus() < 200 || returnResponse.getStatus() > 299) {
                return returnResponse;
            }
            
            // The role add searches roles by searchKey and keeps the first item whose name equals
            // the requested role, ignoring case. It then POSTs a grant of that role to the user.
            if (op.getRoleToAdd() != null && !op.getRoleToAdd().isEmpty()) {
               String urlRoleGet = getIdmRestRequestUrl() + "/roles?searchKey=" + UriComponent.encode(op.getRoleToAdd(), UriComponent.Type.QUERY_PARAM);
               WebResource webResourceRoleGet = getResource(urlRoleGet);
               ClientResponse responseRoleGet = webResourceRoleGet.type(MediaType.APPLICATION_JSON).
                      accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
               
               Roles roles = null;
               Role role = null;
               // A non-200 role search is returned to the caller, and the patch already sent stays
               // applied.
               if (responseRoleGet.getStatus() != HttpURLConnection.HTTP_OK) {
                   return responseRoleGet;
               }
               roles = responseRoleGet.getEntity(Roles.class);
               
               // A null entity or no exact name match throws RoleNotFoundException, even though
               // the user has already been patched.
               if (roles == null) {
                   throw new RoleNotFoundException();
               } else {
                   for (Role r : roles.getItems()) {
                       if (r.getName().equalsIgnoreCase(op.getRoleToAdd())) {                 
                           role = r;
                           break;
                       }
                   }
               }
                   
               if (role == null) {
                   throw new RoleNotFoundException();
               }
               
               // The grant body carries the whole role and user objects taken from the two
               // searches.
               RoleGrant rg = new RoleGrant();
               rg.setRole(role);
               rg.setUser(uToModify);
               
               String urlRoleGrants = getIdmRestRequestUrl() + "/roleGrants";
               WebResource webResourceRoleGrants = getResource(urlRoleGrants);
               ClientResponse responseRoleGrants = webResourceRoleGrants.type(MediaType.APPLICATION_JSON).
                      accept(MediaType.APPLICATION_JSON).post(ClientResponse.class,rg);
               // 409 Conflict is accepted together with 201 Created, so granting a role the user
               // already holds counts as success.
               if (responseRoleGrants.getStatus() != HttpURLConnection.HTTP_CONFLICT && responseRoleGrants.getStatus() != HttpURLConnection.HTTP_CREATED) {
                   return responseRoleGrants;
               }
               // The grant response is closed because it is not returned. The result stays the
               // patch response unless a role removal replaces it.
               responseRoleGrants.close();
                      
            }
            
            // The role removal lists grants for the role name 200 at a time and looks for the one
            // whose user id matches. It follows nextLink pages until a match is found or hasMore
            // is not true.
            if (op.getRoleToRemove() != null && !op.getRoleToRemove().isEmpty()) {
               String urlRoleGet = getIdmRestRequestUrl()  + "/roleGrants?limit=200&roleName=" + UriComponent.encode(op.getRoleToRemove(), UriComponent.Type.QUERY_PARAM);
               WebResource webResourceRoleGet = getResource(urlRoleGet);
               ClientResponse responseRoleGet = webResourceRoleGet.type(MediaType.APPLICATION_JSON).
                      accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
               
               RoleGrants rgs = null;
               RoleGrant rgToDelete = null;
               
               // A 404 on the grant list is treated as the role already being gone. It returns a
               // built 204 with an empty body in place of the patch response.
               if (responseRoleGet.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) { //can't find role - assume it is not there anymore
                   return new ClientResponse(HttpURLConnection.HTTP_NO_CONTENT, new InBoundHeaders(),new ByteArrayInputStream("".getBytes()), null);
               }
               
               if (responseRoleGet.getStatus() != HttpURLConnection.HTTP_OK) {
                   return responseRoleGet;
               }
               
               rgs = responseRoleGet.getEntity(RoleGrants.class);
               for (RoleGrant rg : rgs.getItems()) {
                   // User ids are compared ignoring case.
                   if (rg.getUser().getId().equalsIgnoreCase(uToModify.getId())) {
                       rgToDelete = rg;
                       break;
                   }
               }
               
               // The loop runs only while there is no match and the page reports hasMore as true;
               // a null hasMore counts as the last page. For example, if the user's grant is on
               // page 3, two extra GETs follow nextLink before the match.
               while(rgToDelete == null && rgs.getHasMore() != null && rgs.getHasMore().booleanValue()) {
                   //Get the next set                    
                   WebResource webResourceNext = getResource(rgs.getNextLink().toString());
                   ClientResponse responseNext = webResourceNext.type(MediaType.APPLICATION_JSON).
                                    accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);    
                   // A failed page fetch returns that response, and the patch and any role already
                   // added stay applied.
                   if (responseNext.getStatus() != HttpURLConnection.HTTP_OK ) {
                       return responseNext;
                   }
                   rgs = responseNext.getEntity(RoleGrants.class);
                   for (RoleGrant rg : rgs.getItems()) {
                       if (rg.getUser().getId().equalsIgnoreCase(uToModify.getId())) {
                           rgToDelete = rg;
                           break;
                       }
                   }
               }
                   
               // If no grant matched, nothing is deleted and the patch response is returned.
               // Otherwise the DELETE response replaces it.
               if (rgToDelete != null) {
                  
                  String urlRoleGrantDel = getIdmRestRequestUrl() + "/roleGrants/" + rgToDelete.getId();
                  WebResource webResourceRoleGrantDel = getResource(urlRoleGrantDel);
                  returnResponse = webResourceRoleGrantDel.type(MediaType.APPLICATION_JSON).
                          accept(MediaType.APPLICATION_JSON).delete(ClientResponse.class);
               } 
            }

            return returnResponse;
        }
      
        return responseGet;
    }
    
    /**
     * Get the tenant administrators.  Returns a 404 response if the tenant admin role is not found.
     *
     * @param offset the optional offset
     * @param limit the optional limit
     * @return the response
     */
    public ClientResponse getTenantAdmins(String offset, String limit) {
        //Roleset query
        String urlRoles = getIdmRestRequestUrl()+ "/roles?searchKey=TenantAdminGroup";

        WebResource webResourceRoles = getResource(urlRoles);
        // Works in two steps. It finds the role named TenantAdminGroup (ignoring case) among the
        // searchKey results, then lists the users holding that role id.
        ClientResponse responseGetRoles = webResourceRoles.type(MediaType.APPLICATION_JSON).
                accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
        
        Roles roles = null;
        Role adminRole = null;

        // A 200 with a null entity or no exact name match leaves adminRole null, which leads to
        // the built 404 below.
        if (responseGetRoles.getStatus() == HttpURLConnection.HTTP_OK) {
            roles  = responseGetRoles.getEntity(Roles.class);
                       
            if (roles != null) {
                for(Role r : roles.getItems()) {
                    if ("TenantAdminGroup".equalsIgnoreCase(r.getName())) {
                        adminRole = r;
                        break;
                    }
                }
              
            } 
            
        } else {
            // A non-200 role search is returned unchanged.
            return responseGetRoles;
        }

        if (adminRole != null) {
            String url = getIdmRestRequestUrl() + "/users?roleId=" + adminRole.getId();
               
            //Add optional parameters
            if (limit != null) {
                // Long.parseLong checks limit and offset as numbers before any request is made. A
                // non-numeric value throws NumberFormatException, and a value such as 010 is sent
                // as 10.
                url = url + "&limit=" + Long.parseLong(limit);
            }

            if (offset != null) {
                url = url + "&offset=" + Long.parseLong(offset);
            }
    
    
            WebResource webResource = getResource(url);
            return webResource.type(MediaType.APPLICATION_JSON).
                    accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
        } else {
            // Built 404 with a text body, used when the admin role is missing, as the Javadoc
            // above states.
            return new ClientResponse(HttpURLConnection.HTTP_NOT_FOUND, new InBoundHeaders(),new ByteArrayInputStream("No Tenant Administrators".getBytes()), null);
        }
    }

    /**
     * Get User by login.  A 404 is turned into a canned response of no users with no errors.
     *
     * @param login the user login
     * @return the response
     */
    public ClientResponse getUserByLogin(String login) {
        String url = null;
        try {
        url = getIdmRestRequestUrl() + "/users?userLogin=" + URLEncoder.encode(login,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            s_logger.log(Level.SEVERE,"encoding the username to search failed - attempting unencoded",e);
            url = getIdmRestRequestUrl() + "/users?encodingFailed=true&userLogin=" + login;
        }

        ClientResponse responseGet = null;
        WebResource webResource = getResource(url);
        responseGet = webResource.type(MediaType.APPLICATION_JSON).
                accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);

        // Only a 404 is rewritten: the status becomes 200 and the body becomes EMPTY_USERS. Any
        // other error status passes through unchanged.
        if (responseGet.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
            responseGet.setStatus(HttpURLConnection.HTTP_OK);
            responseGet.setEntityInputStream(new ByteArrayInputStream(EMPTY_USERS.getBytes()));
        }
        return responseGet;
    }

    /**
     * Get User by email.  A 404 is turned into a canned response of no users with no errors.
     *
     * @param email the user email
     * @return the response
     */
    public ClientResponse getUserByEmail(String email) {
        String url = null;
        try {
        url = getIdmRestRequestUrl() + "/users?email=" + URLEncoder.encode(email,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            s_logger.log(Level.SEVERE,"encoding the username to search failed - attempting unencoded",e);
            url = getIdmRestRequestUrl() + "/users?encodingFailed=true&email=" + email;
        }

        ClientResponse responseGet = null;
        WebResource webResource = getResource(url);
        responseGet = webResource.type(MediaType.APPLICATION_JSON).
                accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);

        if (responseGet.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
            // Same 404 rewrite as getUserByLogin, so a missing email reads as an empty user list.
            responseGet.setStatus(HttpURLConnection.HTTP_OK);
            responseGet.setEntityInputStream(new ByteArrayInputStream(EMPTY_USERS.getBytes()));
        }
        return responseGet;
    }

    /**
     * Process special attributes if required
     * i.e. derived manager
     * 
     * @param io
     * @return IdentityOperation
     */
    private IdentityOperation processSpecialAttributes(IdentityOperation io) {
        
        String url = null;
        // A manager email takes precedence over a manager login when both are set. In either case,
        // nothing is looked up if the user payload already has a manager.
        if (io.getManagerEmail() != null && !io.getManagerEmail().isEmpty()) {
            if (io.getUser().getManager() == null) {
                try {
                    url = getIdmRestRequestUrl() + "/users?email=" + URLEncoder.encode(io.getManagerEmail(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    s_logger.log(Level.SEVERE,"encoding the username to search failed - attempting unencoded",e);
                    url = getIdmRestRequestUrl() + "/users?email=" + io.getManagerEmail();
                }
            }
        } else {
            if (io.getManagerLogin() != null && !io.getManagerLogin().isEmpty()) {
                if (io.getUser().getManager() == null) {
                    try {
                        url = getIdmRestRequestUrl() + "/users?userLogin=" + URLEncoder.encode(io.getManagerLogin(),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        s_logger.log(Level.SEVERE,"encoding the username to search failed - attempting unencoded",e);
                        url = getIdmRestRequestUrl() + "/users?userLogin=" + io.getManagerLogin();
                    }
                }
            }
        }
        
        ClientResponse responseGet = null;
        
        // url stays null when no manager email or login is given, or when a manager is already
        // set. The operation is then returned untouched with no request made.
        if (url != null) {
            WebResource webResource = getResource(url);
            responseGet = webResource.type(MediaType.APPLICATION_JSON).
                    accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
            
            // A non-200 from the manager search throws ServiceUnavailableException, so createUser
            // and modifyUser stop before sending their own request.
            if (responseGet.getStatus() != HttpURLConnection.HTTP_OK) {
                throw new ServiceUnavailableException("Error looking for Manger specified.");
            }
            
            Users users = responseGet.getEntity(Users.class);
            
            // An empty search throws InvalidArgumentException with a bulk-load error code, so the
            // user is not created or modified without the requested manager.
            if (users == null || users.getItems() == null || users.getItems().isEmpty()) {
                throw new InvalidArgumentException("Manger specified not found","urn:oracle:cloud:errorcode:tas:bulkload:MGR_NOT_FOUND");
            }
            
            // The first user in the search result is taken as the manager, even if several match.
            User manager = users.getItems().iterator().next();
            // The manager id is added to the caller's own operation, which is also returned.
            io.addAttributeValue(UserAttribute.MANAGERID,manager.getId());
            
            
        }
        
        return io;
    }

    /**
     * Looks up the email and display name of an identity domain administrator.
     *
     * @param adminLogin the administrator login
     * @param domainName the domain name
     * @return a list comprised of the email and name
     */
    public static List<String> getAdmimistratorEmail(String adminLogin, String domainName) {
        
        //Some aren't decoded?
        try {
            // MimeUtility.decodeText turns MIME encoded-words back into text and leaves plain
            // strings as they are. If decoding fails, the login is used as given and the failure
            // is only logged.
            adminLogin = MimeUtility.decodeText(adminLogin);
        } catch (UnsupportedEncodingException e) {
            s_logger.log(Level.WARNING,"unable to decode string: " + adminLogin, e);
        }
        
        try {
            // The list holds the email at index 0 and the display name at index 1.
            List<String> adminInfo = new ArrayList<String>(2);
            IdmLookupFacade ilf = IdmLookupFactory.getIdmLookupFacadeImplForCache();
            Collection<NotificationContact> ncs = ilf.getIdentityDomainAdministratorUsers(domainName);
                       
            for (NotificationContact nc : ncs) {
                // Logins are compared ignoring case.
                if (nc.getRecipientInfo().getUserName().compareToIgnoreCase(adminLogin) == 0) {
                    for (ContactEndPoint cep: nc.getContactEndPoints()) {
                        if (cep.getDeliveryChannel().equals(DeliveryChannel.EMAIL)) {
                            // Each email endpoint is inserted at index 0, pushing earlier entries
                            // right. For example, emails a then b give [b, a], and adding the name
                            // then gives [b, name, a].
                            adminInfo.add(0, cep.getAddressValue());
                        }
                    }
                    // With no email endpoint the email is null, so the name still goes at index 1.
                    if (adminInfo.isEmpty()) {
                        adminInfo.add(null);
                    }
                    adminInfo.add(1, nc.getRecipientInfo().getDisplayName());
                }
            }
            
            // If no contact matches the login, the list is empty.
            return adminInfo;
        } catch (IdmLookupException ile) {
            s_logger.log(Level.SEVERE, "IDM Lookup error ", ile);
            // Lookup failures are rethrown as ServiceUnavailableException, carrying the lookup
            // message.
            throw new ServiceUnavailableException("IDM Lookup error " + ile.getMessage());
         }
        
    }
    
    /**
     * Reads the user's role grants with the roles expanded and collects every non-null role name.
     * Only the single response returned here is read; nextLink is not followed as it is in
     * modifyUser.
     */
    public List<String> getRoleNamesForUser(String userKey) {
        String url = getIdmRestRequestUrl() + "/roleGrants?expands=items.role&userId=" + userKey;
        
        WebResource webResource = getResource(url);
        ClientResponse responseGet = webResource.type(MediaType.APPLICATION_JSON).
                accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
        
        List<String> roles = new ArrayList<String>();
        if (responseGet.getStatus() == HttpURLConnection.HTTP_OK) {
            RoleGrants rgs = responseGet.getEntity(RoleGrants.class);
            // A null entity with a 200 status gives an empty list.
            if (rgs != null) {
                for (RoleGrant rg : rgs.getItems()) {
                    if (rg.getRole().getName() != null) {
                        roles.add(rg.getRole().getName());
                    }
                }                
            } 
        } else {

            String entityBody =  "unable to get response body";
            try {
                // bufferEntity lets the body be read as a String for the log. If reading fails,
                // the error is logged at FINE and the placeholder text is kept.
                responseGet.bufferEntity();
                entityBody = responseGet.getEntity(String.class);
            } catch (Exception e) {
                s_logger.log(Level.FINE,"Error getting response body", e);
            }
            
            s_logger.log(Level.SEVERE,"unexpected webservice error when accessing IDMRest to populate roles for user : " 
                         + responseGet.getStatus() 
                         + "\n"
                         + entityBody
                        );
            // On error the list holds a single marker string instead of being empty, so callers do
            // not mistake the failure for a user with no roles.
            roles.add("UNEXPECTED_ERROR_GETTING_ROLES_CHECK_LOGS");
            
        }
        
        return roles;
    }
    
}
