/*
 * Turns replies from the remote IDM REST API, received as Jersey ClientResponse objects, into this
 * service's user models and JAX-RS responses, and turns failed replies into runtime exceptions.
 * convertUsersResponse reads a Users body from a 200 reply, copies the paging values and maps each
 * User through convertUser, which can call IdmRestClient once per user to load real role names.
 * Each failure path, including a null reply, goes through getBestException, which picks an
 * exception type by status and logs the reply body. The nested beans mirror IDM resources for
 * JSON/XML binding. getQueryMap splits query strings, and validaterUserAccess checks the caller's
 * subscription roles. The only shared state is the static logger.
 */
package oracle.tas.rest.common.service.bulkLoad.restclient;

import com.sun.jersey.api.client.ClientResponse;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.exceptions.ConflictException;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.exceptions.NotFoundException;
import oracle.tas.rest.common.exceptions.RemoteInternalServiceError;
import oracle.tas.rest.common.exceptions.ServiceUnavailableException;
import oracle.tas.rest.common.service.bulkLoad.RestOperationResult;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.Admin;
import oracle.tas.rest.model.Admins;
import oracle.tas.rest.model.CentrallyAccessedRole;
import oracle.tas.rest.model.CentrallyAccessedUser;
import oracle.tas.rest.model.CentrallyAccessedUsers;
import oracle.tas.rest.model.IdentityDomain;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class IdmRestApiHelper {
	/**
	 * Used only by getBestException: a WARNING with the reply body for every non-conflict failure,
	 * and a FINE entry when the body cannot be read.
	 */
	private static Logger s_logger = Logger.getLogger(IdmRestApiHelper.class
			.getName());

	/**
	 * This converts a response off the idm api based on a get of the users
	 * resource and converts it to the rest api resource model.
	 * 
	 * Additionally, this populates some fields with what should be requested
	 * based on our current needs.
	 * 
	 * 
	 * @param cr
	 * @return
	 */
	public static CentrallyAccessedUsers convertUsersResponse(ClientResponse cr, boolean populateProperRoles) {
		// Passes null offset and limit, so the limit and offset on the result are never set by
		// this overload.
		return convertUsersResponse(cr, null, null, populateProperRoles);
	}

	/**
	 * Accepts only status 200; a null reply or any other status, including 201 or 204, is thrown
	 * from getBestException. The offset and limit strings go through Long.parseLong, so "10" gives
	 * 10L and a non-numeric string throws NumberFormatException. Paging and items are copied only
	 * when the body parses to a non-null Users; otherwise an empty CentrallyAccessedUsers is
	 * returned.
	 */
	public static CentrallyAccessedUsers convertUsersResponse(ClientResponse cr,
			String offsetStr, String limitStr, boolean populateProperRoles) {
		if (cr == null || cr.getStatus() != HttpURLConnection.HTTP_OK) {
			throw getBestException(cr);
		} else {
			CentrallyAccessedUsers usersToReturn = new CentrallyAccessedUsers();
			Users usersFromIdm = cr.getEntity(Users.class);
			if (usersFromIdm != null) {
				// hasMore is only ever set to true here; a null or false value from IDM leaves the
				// result's own default in place.
				if (usersFromIdm.getHasMore() != null
						&& usersFromIdm.getHasMore()) {
					usersToReturn.setHasMore(true);
				}

				if (limitStr != null) {
					usersToReturn.setLimit(Long.parseLong(limitStr));
				}

				if (offsetStr != null) {
					usersToReturn.setOffset(Long.parseLong(offsetStr));
				}

				List<CentrallyAccessedUser> caus = new ArrayList<CentrallyAccessedUser>();
				// Output order follows the iteration order of the IDM items collection. With
				// populateProperRoles set, each user causes its own role lookup on the remote
				// service.
				for (User u : usersFromIdm.getItems()) {
					caus.add(convertUser(u, populateProperRoles));
				}
				usersToReturn.setItems(caus);
			}

			return usersToReturn;
		}
	}

	public static CentrallyAccessedUser convertUserResponse(ClientResponse cr) {
		// Always asks for real roles, so each returned user costs one extra remote role lookup.
		CentrallyAccessedUsers caus = convertUsersResponse(cr, true);
		if (caus.getItems().isEmpty()) {
			throw new NotFoundException("user not found");
		}
		// When IDM returns several users, only the first in iteration order is returned and the
		// rest are dropped.
		return caus.getItems().iterator().next();
	}

	/**
	 * Converts a base client response from an idm api call.
	 * @param cr
	 * @param uriInfo
	 * @param login
	 * @return
	 */
	public static Response convertClientResponse(ClientResponse cr, UriInfo uriInfo,
			String login) {
		// The Location value is the request URI plus "/" plus login, so a request to ".../users"
		// with login "jdoe" gives ".../users/jdoe". It is built before the status check, so
		// uriInfo is read even when the call fails.
		String location = uriInfo.getRequestUriBuilder().build().toString()
				+ "/" + login;
		// Only 201 and 204 count as success. A 200 reply falls through to getBestException and
		// becomes DataAccessException "remote bad request 200".
		if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_CREATED) {
			return Response.status(Response.Status.CREATED)
					.header("Location", location).build();
		} else if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
			return Response.status(Response.Status.NO_CONTENT).build();
		} else {
			throw getBestException(cr);
		}
	}
	
	/** 
	 * Outputs the best type of runtime exception based on returned response status.
	 * 
	 * @param cr
	 * @return                    
	 */
	private static RuntimeException getBestException(ClientResponse cr) {
		// Branches are tested in order and the first match wins. A null reply skips every status
		// test and ends in the final DataAccessException.
		RuntimeException e = null;
		if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_CONFLICT) {
			// For 409 the body is read as a RestError and its message is added to the text. The
			// body is consumed here, and the logging step below skips ConflictException, so a
			// conflict is never logged.
			RestOperationResult.RestError re = cr.getEntity(RestOperationResult.RestError.class);
			e = new ConflictException("remote conflict: " + re.getErrorMessage());
		} else if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			// 401 and 403 both become InvalidArgumentException and differ only in the message.
			e = new InvalidArgumentException("remote authentication issue");
		} else if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
			e = new InvalidArgumentException("remote authorization issue");
		} else if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_UNAVAILABLE) {
			// 503 is the only status mapped to ServiceUnavailableException.
			e = new ServiceUnavailableException("remote service unavailable");
		} else if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			// The body is read for the message and put back for the log below.
			String body = cr.getEntity(String.class);
			cr.setEntityInputStream(new ByteArrayInputStream(body.getBytes()));
			// The whole raw body text of a 500 reply becomes the exception message.
			e = new RemoteInternalServiceError(body);
		} else if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_CONFLICT) {
			e = new ConflictException("remote conflict " + cr.getEntityInputStream().toString());
		} else if (cr != null && cr.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
			// 404 becomes NotFoundException without reading the body.
			e = new NotFoundException("not found on remote server");
		} else if (cr != null) {
			// Catches every status not matched above. For example, 400 gives "remote bad request
			// 400", and a 200 passed in by convertClientResponse lands here too.
			e = new DataAccessException("remote bad request " + cr.getStatus());
		} else {
			e = new DataAccessException("remote bad request null response");
		}
		// Logs every outcome except a conflict, and only when a reply exists; the null-reply
		// exception is returned without logging.
		if (!(e instanceof ConflictException) && cr != null)
		{
			// Buffering stores the body in memory before the read below. For a 500, the stream
			// restored above is what gets buffered, so the same text is logged.
			cr.bufferEntity();
			// This placeholder text is logged when reading the body throws, for example because an
			// earlier read already used up the stream.
			String entityBody = "Entity body already consumed";
			try {
				entityBody = cr.getEntity(String.class);
			}
			catch(Exception ex)
			{
				s_logger.log(Level.FINE, "Unable to get body for logging.", ex);
			}
			s_logger.log(Level.WARNING,
				"Attempt to access the remote idmrest service and this reponnse was received:\n"
				+ entityBody, e);
		}

		// The exception is returned, not thrown, so callers write "throw getBestException(cr)" and
		// the compiler sees that the branch ends.
		return e;
	}

	/**
	 * Copies login, display name, first and last name and email. The IDM domain name and id are
	 * not copied; they are used only to look up roles.
	 */
	private static CentrallyAccessedUser convertUser(User u, boolean populateProperRoles) {
		CentrallyAccessedUser cau = new CentrallyAccessedUser();
		cau.setLogin(u.getLogin());
		cau.setDisplayName(u.getDisplayName());
		cau.setFirstName(u.getFirstName());
		cau.setLastName(u.getLastName());
		cau.setEmail(u.getEmail());

		// default role when the actual roles are not requested.
		List<String> roles = new ArrayList<String>();
		// Without a real lookup, every converted user gets exactly one role named
		// TenantAdminGroup.
		roles.add("TenantAdminGroup");

		// load the actual roles of the user from idm and assign them here.
		if (populateProperRoles)
		{
			// The default list is replaced wholesale. An empty result gives the user an empty role
			// list, and a null result skips the check below, so no roles are set on the user.
			roles = getProperRoles(u.getDomainName(), u.getId());
		}
		if (roles != null) {
			List<CentrallyAccessedRole> caroles = new ArrayList<CentrallyAccessedRole>();
			for (String r : roles) {
				CentrallyAccessedRole car = new CentrallyAccessedRole();
				car.setName(r);
				caroles.add(car);
			}
			cau.setRoles(caroles);
		}
		return cau;
	}

	/**
	 * This retrieves the list of idm roles for an idm user.
	 * @param domain
	 * @param userKey
	 * @return
	 */
	private static List<String> getProperRoles(String domain, String userKey)
	{
		// Picks the IdmRestClient for the user's domain name and asks for role names by the IDM
		// user id. This is a separate remote call each time.
		return IdmRestClient.getInstance(domain).getRoleNamesForUser(userKey);
	}

	/**
	 * very unsafe function to get a map of a query.
	 * 
	 * @param query
	 * @return
	 */
	public static Map<String, String> getQueryMap(String query) {
		// Splits on "&" and then on the first "="; values are not URL-decoded. "a=1&b=2" gives
		// {a=1, b=2}. A repeated name keeps its last value. "a=b=c" stores "b=c"; a part with no
		// value, such as "a=" or "a", stores "".
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		// An empty query gives one entry that maps an empty name to an empty value, because split
		// returns a single empty element.
		for (String param : params) {
			String[] pair = param.split("=", 2);
			String name = pair[0];
			String value = pair.length > 1 ? pair[1] : "";
			map.put(name, value);
		}
		return map;
	}

	/**
	 * This returns a boolean that is true if the calling remote user has either the admin or
	 * buyer role in the subscription IDD.
	 * @return
	 */
    public static Boolean validaterUserAccess() {
    	// The admin lookup runs only when there is no current identity domain name. When a name is
    	// present, the method returns false without a lookup.
    	if (RestUserContext.getInstance().getCurrentIdentityDomainNameNoThrow() == null)
    	{
    		// Resolves the IdentityDomain of the resource being accessed. Its id scopes the admin
    		// search below to that domain, together with the caller's user name and the
    		// subscription scope type.
    		IdentityDomain idDom = RestUserContext.getIdentityDomainForAccess(RestUserContext.getInstance().getCurrentResourceIdentityDomain());
			// the calling remote user needs an admin or buyer role in the
	    	// same idd as this rest endpoint.
			Admins admins = DAOFactory.getFactory().getAdminDAO().findAdmins(RestUserContext.getInstance().getCurrentUserNoThrow().getName(),idDom.getId(), null, null,
					oracle.tas.rest.model.Role.ScopeTypes.subscription.name(), Projection.getDefault());
			// A null result from the DAO means no admin records, and the method falls through to
			// false.
			if (admins != null)
			{
				// Walks every admin record found and returns on the first role that matches, so
				// the order of records does not change the result.
				for (Admin admin : admins.getItems())
				{
					if (admin.getAssignedRoles() != null)
					{
						// This for has no braces; its body is the single if below. The model Role
						// is written out in full because the nested Role in this class would
						// otherwise hide it.
						for (oracle.tas.rest.model.Role role : admin.getAssignedRoles().getItems())
					
						if (role.getRole() == oracle.tas.rest.model.Role.RoleNames.admin ||
								role.getRole() == oracle.tas.rest.model.Role.RoleNames.buyer)
						{
							return true;
						}
					}
				}
			}
    	}
		// Also reached when no record carries an admin or buyer role, or when every record has
		// null assigned roles.
		return false;
	}

	/**
	 * Convenience class to help easily form the json in the IDM api.
	 * <p>
	 * Without this, the JAXB default implementation puts the root Role element
	 * inside of a Role container element:
	 * 
	 * <pre>
	 * <Roles>
	 * 	<Role>
	 * 		<id>...</id>
	 * 		.
	 * 		.
	 * 		.
	 * 	</Role>
	 * </Roles>
	 * </pre>
	 * 
	 * Is therefore not consumable by the idm api.
	 * 
	 */
	@XmlRootElement
	public static class Roles {
		private URI canonicalLink;
		private Collection<Role> items;
		private String versionInfoId;
		private String idDomainName;
		private String serviceInstanceName;
		private String scope;
		private URI nextLink;
		private URI previousLink;
		/**
		 * A Boolean that stays null when IDM leaves the field out, so callers must check for null
		 * before unboxing.
		 */
		private Boolean hasMore;

		public Roles() {
		}

		public Roles(Collection<Role> items, String versionInfoId,
				String idDomainName, String serviceInstanceName) {
			super();
			this.items = items;
			// Goes through the setter, while the other fields are assigned directly. The effect is
			// the same because the setter only stores the value.
			this.setVersionInfoId(versionInfoId);
			this.idDomainName = idDomainName;
			this.serviceInstanceName = serviceInstanceName;
		}

		public void setItems(Collection<Role> items) {
			this.items = items;
		}

		public Collection<Role> getItems() {
			return items;
		}

		public void setIdDomainName(String idDomainName) {
			this.idDomainName = idDomainName;
		}

		public String getIdDomainName() {
			return idDomainName;
		}

		public void setServiceInstanceName(String serviceInstanceName) {
			this.serviceInstanceName = serviceInstanceName;
		}

		public String getServiceInstanceName() {
			return serviceInstanceName;
		}

		public void setCanonicalLink(URI canonicalLink) {
			this.canonicalLink = canonicalLink;
		}

		public URI getCanonicalLink() {
			// When scope is non-null, "?" and the scope are added to the link, so "/roles" with
			// scope "x=1" gives "/roles?x=1". In that case canonicalLink must not be null, or
			// toASCIIString throws.
			if (scope != null) {
				return URI.create(canonicalLink.toASCIIString() + "?" + scope);
			} else {
				return canonicalLink;
			}
		}

		public void setNextLink(URI nextLink) {
			this.nextLink = nextLink;
		}

		public URI getNextLink() {
			return nextLink;
		}

		public void setPreviousLink(URI previousLink) {
			this.previousLink = previousLink;
		}

		public URI getPreviousLink() {
			return previousLink;
		}

		public void setHasMore(Boolean hasMore) {
			this.hasMore = hasMore;
		}

		public Boolean getHasMore() {
			return hasMore;
		}

		public String getVersionInfoId() {
			return versionInfoId;
		}

		public void setVersionInfoId(String versionInfoId) {
			this.versionInfoId = versionInfoId;
		}
	}

	/**
	 * Convenience class to help easily form the json in the IDM api. Without
	 * this, the JAXB default implementation puts the root User element inside
	 * of a Users container element:
	 * 
	 * <pre>
	 * <Users>
	 * 	<User>
	 * 		<id>...</id>
	 * 		.
	 * 		.
	 * 		.
	 * 	</User>
	 * </Users>
	 * </pre>
	 * 
	 * Is therefore not consumable by the idm api.
	 * 
	 */
	@XmlRootElement
	public static class Users {
		private URI canonicalLink;
		private URI nextLink;
		private URI previousLink;
		/**
		 * Read by convertUsersResponse, which treats null the same as false.
		 */
		private Boolean hasMore;
		/**
		 * Iterated by convertUsersResponse to build one CentrallyAccessedUser per entry.
		 */
		private Collection<User> items;
		private String versionInfoId;
		/**
		 * Carries the identity domain of the page as IDM reports it. convertUsersResponse reads
		 * the domain from each User instead.
		 */
		private String idDomainName;
		private String serviceInstanceName;

		public Users() {
		}

		public Users(Collection<User> items, String versionInfoId,
				String idDomainName, String serviceInstanceName) {
			super();
			this.items = items;
			this.versionInfoId = versionInfoId;
			this.idDomainName = idDomainName;
			this.serviceInstanceName = serviceInstanceName;
		}

		public void setItems(Collection<User> items) {
			this.items = items;
		}

		public Collection<User> getItems() {
			return items;
		}

		public void setIdDomainName(String idDomainName) {
			this.idDomainName = idDomainName;
		}

		public String getIdDomainName() {
			return idDomainName;
		}

		public void setServiceInstanceName(String serviceInstanceName) {
			this.serviceInstanceName = serviceInstanceName;
		}

		public String getServiceInstanceName() {
			return serviceInstanceName;
		}

		public void setCanonicalLink(URI canonicalLink) {
			this.canonicalLink = canonicalLink;
		}

		public URI getCanonicalLink() {
			return canonicalLink;
		}

		public void setVersionInfoId(String versionInfoId) {
			this.versionInfoId = versionInfoId;
		}

		public String getVersionInfoId() {
			return versionInfoId;
		}

		public void setNextLink(URI nextLink) {
			this.nextLink = nextLink;
		}

		public URI getNextLink() {
			return nextLink;
		}

		public void setPreviousLink(URI previousLink) {
			this.previousLink = previousLink;
		}

		public URI getPreviousLink() {
			return previousLink;
		}

		public void setHasMore(Boolean hasMore) {
			this.hasMore = hasMore;
		}

		public Boolean getHasMore() {
			return hasMore;
		}
	}

	/**
	 * Holds one page of RoleGrant entries with the same link and hasMore paging fields as Users.
	 * Both Role and User embed it through their roleGrants property.
	 */
	@XmlRootElement
	public static class RoleGrants {
		private URI canonicalLink;
		private List<RoleGrant> items;
		private URI nextLink;
		private URI previousLink;
		private Boolean hasMore;

		public void setNextLink(URI nextLink) {
			this.nextLink = nextLink;
		}

		public URI getNextLink() {
			return nextLink;
		}

		public void setPreviousLink(URI previousLink) {
			this.previousLink = previousLink;
		}

		public URI getPreviousLink() {
			return previousLink;
		}

		public void setHasMore(Boolean hasMore) {
			this.hasMore = hasMore;
		}

		public Boolean getHasMore() {
			return hasMore;
		}

		public void setCanonicalLink(URI canonicalLink) {
			this.canonicalLink = canonicalLink;
		}

		public URI getCanonicalLink() {
			return canonicalLink;
		}

		public void setItems(List<RoleGrant> items) {
			this.items = items;
		}

		public List<RoleGrant> getItems() {
			return items;
		}
	}

	/**
	 * Convenience class that replicates an IDM role resource.
	 * 
	 */
	@XmlRootElement
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Role {

		private URI canonicalLink;
		private String idDomainName;
		private String serviceInstanceName;
		private String versionInfoId;

		/**
		 * Holds grants that in turn hold a User and a Role, so a bound Role can nest users and
		 * further roles to any depth the reply contains.
		 */
		private RoleGrants roleGrants;
		private String id;
		private String name;
		private String displayName;
		private String description;
		private String fullName;
		private String domain;
		private String domainId;
		private String serviceName;
		/**
		 * These four flags are Boolean wrappers and stay null when IDM leaves them out.
		 */
		private Boolean customRole;
		private Boolean serviceRole;
		private Boolean assignableByMe;
		private Boolean adminRole;

		public void setCanonicalLink(URI canonicalLink) {
			this.canonicalLink = canonicalLink;
		}

		public URI getCanonicalLink() {
			return canonicalLink;
		}

		public void setIdDomainName(String idDomainName) {
			this.idDomainName = idDomainName;
		}

		public String getIdDomainName() {
			return idDomainName;
		}

		public void setServiceInstanceName(String serviceInstanceName) {
			this.serviceInstanceName = serviceInstanceName;
		}

		public String getServiceInstanceName() {
			return serviceInstanceName;
		}

		public void setVersionInfoId(String versionInfoId) {
			this.versionInfoId = versionInfoId;
		}

		public String getVersionInfoId() {
			return versionInfoId;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public String getFullName() {
			return fullName;
		}

		public void setRoleGrants(RoleGrants roleGrants) {
			this.roleGrants = roleGrants;
		}

		public RoleGrants getRoleGrants() {
			return roleGrants;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomainId(String domainId) {
			this.domainId = domainId;
		}

		public String getDomainId() {
			return domainId;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public String getServiceName() {
			return serviceName;
		}

		public void setCustomRole(Boolean isCustomRole) {
			this.customRole = isCustomRole;
		}

		public Boolean isCustomRole() {
			return customRole;
		}

		public void setServiceRole(Boolean isServiceRole) {
			this.serviceRole = isServiceRole;
		}

		public Boolean isServiceRole() {
			return serviceRole;
		}

		public void setAssignableByMe(Boolean isAssignableByMe) {
			this.assignableByMe = isAssignableByMe;
		}

		public Boolean isAssignableByMe() {
			return assignableByMe;
		}

		public void setAdminRole(Boolean isAdminRole) {
			this.adminRole = isAdminRole;
		}

		public Boolean isAdminRole() {
			return adminRole;
		}
	}

	/**
	 * Convenience class that replicates an IDM user resource.
	 * 
	 */
	@XmlRootElement
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User {

		private URI canonicalLink;
		private String idDomainName;
		private String serviceInstanceName;
		private String versionInfoId;

		/**
		 * Each grant inside names a Role and may name a parent Role, so the roles a user holds can
		 * arrive inline with the user.
		 */
		private RoleGrants roleGrants;
		/**
		 * convertUser passes this id to IdmRestClient as the user key for role lookup.
		 */
		private String id;
		private String firstName;
		private String lastName;
		private String middleName;
		private String displayName;
		private String login;
		private String email;
		private String fullLogin;
		/**
		 * convertUser uses this name to choose which IdmRestClient instance loads the roles.
		 */
		private String domainName;
		private String domainId;
		/**
		 * Held as a char array rather than a String, and getPassword returns the same array
		 * reference that was stored.
		 */
		private char[] password; // send an actual character array
		private User manager;
		/**
		 * Null until a caller sets it. A field left null this way lets the request carry no value
		 * for it at all.
		 */
		private Boolean resetPassword = null;
		private Boolean isFederated;

		public void setManager(User manager) {
			this.manager = manager;
		}

		public User getManager() {
			return manager;
		}

		public void setManagerId(String managerId) {
			// Replaces any existing manager with a new stub User that carries only the given id,
			// so other manager fields set earlier are lost.
			this.manager = new User();
			manager.setId(managerId);
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getLastName() {
			return lastName;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setCanonicalLink(URI canonicalLink) {
			this.canonicalLink = canonicalLink;
		}

		public URI getCanonicalLink() {
			return canonicalLink;
		}

		public void setIdDomainName(String idDomainName) {
			this.idDomainName = idDomainName;
		}

		public String getIdDomainName() {
			return idDomainName;
		}

		public void setServiceInstanceName(String serviceInstanceName) {
			this.serviceInstanceName = serviceInstanceName;
		}

		public String getServiceInstanceName() {
			return serviceInstanceName;
		}

		public void setVersionInfoId(String versionInfoId) {
			this.versionInfoId = versionInfoId;
		}

		public String getVersionInfoId() {
			return versionInfoId;
		}

		public void setMiddleName(String middleName) {
			this.middleName = middleName;
		}

		public String getMiddleName() {
			return middleName;
		}

		public void setLogin(String login) {
			this.login = login;
		}

		public String getLogin() {
			return login;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getEmail() {
			return email;
		}

		public void setFullLogin(String fullLogin) {
			this.fullLogin = fullLogin;
		}

		public String getFullLogin() {
			return fullLogin;
		}

		public void setDomainName(String domainName) {
			this.domainName = domainName;
		}

		public String getDomainName() {
			return domainName;
		}

		public void setDomainId(String domainId) {
			this.domainId = domainId;
		}

		public String getDomainId() {
			return domainId;
		}

		public void setRoleGrants(RoleGrants roleGrants) {
			this.roleGrants = roleGrants;
		}

		public RoleGrants getRoleGrants() {
			return roleGrants;
		}

		public void setPassword(char[] password) {
			this.password = password;
		}

		public char[] getPassword() {
			return password;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setResetPassword(Boolean resetPassword) {
			this.resetPassword = resetPassword;
		}

		public Boolean getResetPassword() {
			return resetPassword;
		}
		
		public void setIsFederated(String isFederated) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; null or any
			// other text gives false. After this setter runs, the field is therefore never null.
			this.isFederated = Boolean.parseBoolean(isFederated);
		}

		public String getIsFederated() {
			// Returns "true" or "false" as text, or null when the setter has never been called.
			// This mirrors the String setter above.
			if (this.isFederated != null) 
			{
				return this.isFederated.toString();
			}
			return null;
		}

	}

	/**
	 * Links one User to one Role, with an optional parent Role. It is the element type inside
	 * RoleGrants.
	 */
	@XmlRootElement
	public static class RoleGrant {
		private URI canonicalLink;
		private String idDomainName;
		private String serviceInstanceName;
		private String versionInfoId;

		private User user;
		private Role role;
		private Role parentRole;
		private String id;

		public void setCanonicalLink(URI canonicalLink) {
			this.canonicalLink = canonicalLink;
		}

		public URI getCanonicalLink() {
			return canonicalLink;
		}

		public void setIdDomainName(String idDomainName) {
			this.idDomainName = idDomainName;
		}

		/**
		 * Marks this getter and the two after it XmlTransient, so JAXB skips the domain name,
		 * service instance name and version id for grants, unlike the other nested beans.
		 */
		@XmlTransient
		public String getIdDomainName() {
			return idDomainName;
		}

		public void setServiceInstanceName(String serviceInstanceName) {
			this.serviceInstanceName = serviceInstanceName;
		}

		@XmlTransient
		public String getServiceInstanceName() {
			return serviceInstanceName;
		}

		public void setVersionInfoId(String versionInfoId) {
			this.versionInfoId = versionInfoId;
		}

		@XmlTransient
		public String getVersionInfoId() {
			return versionInfoId;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public User getUser() {
			return user;
		}

		public void setRole(Role role) {
			this.role = role;
		}

		public Role getRole() {
			return role;
		}

		public void setParentRole(Role parentRole) {
			this.parentRole = parentRole;
		}

		public Role getParentRole() {
			return parentRole;
		}

	}
}
