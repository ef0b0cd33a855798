/*
 * Authenticates each request with HTTP Basic credentials and records the caller in the shared
 * RestUserContext before passing the request on. doFilter resolves the identity domain from a
 * tenant header or the first path segment. getUserPrincipal then validates the credentials in one
 * of three ways: through the application server's login service, through a user-discovery search
 * across identity domains, or against the single resolved domain. User discovery leaves a
 * per-thread collection of identity domains that later code reads via
 * getIdentityDomainNameForceFilter. Failures surface as RestErrorException and become a JSON error
 * response instead of continuing the chain.
 */
package oracle.tas.rest.common.filters;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.tas.idm.IdmDatabaseHelper;
import oracle.tas.idm.idmrestclient.IdmRestConnection;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.exceptions.AccessDeniedException;
import oracle.tas.rest.common.exceptions.RestErrorException;
import oracle.tas.rest.common.exceptions.UnAuthorizedException;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.HttpServerAuth;
import oracle.tas.rest.common.utils.IdmRestUtil;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.common.utils.RestUserRole;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.DataCenter;
import oracle.tas.rest.model.DataCenters;
import oracle.tas.rest.model.IdmUser;
import oracle.tas.rest.model.IdmUsers;
import oracle.tas.rest.utils.JacksonContextResolver;

import org.codehaus.jackson.map.ObjectMapper;

import weblogic.security.services.Authentication;

public class RestUserFilter  implements Filter
{
  /**
   * Records go to the logger named after RestUserContext, so that logger's level controls this
   * class's output.
   */
  private static Logger s_logger =   Logger.getLogger(RestUserContext.class.getName());
  
  public static final String HEADER_TENANTNAME = "X-ID-TENANT-NAME"; 
  public static final String USERDISCOVERY_ROLE_QUERY_PARAM = "role";
  
  private FilterConfig filterConfig = null;
  /**
   * Per-thread result of user discovery. It is null when discovery did not run, empty when
   * discovery ran but imposes no narrowing, and otherwise holds the identity domains whose
   * password check passed. doFilter resets it to null at the start of each request.
   */
  private static ThreadLocal<Collection<String>> identityDomainNameForceFilter =  new ThreadLocal<Collection<String>>();

  /**
   * Returns the value set on the current thread during its latest doFilter, so it must be read on
   * that same thread.
   */
  public static Collection<String> getIdentityDomainNameForceFilter()
  {
    return identityDomainNameForceFilter.get();
  }
  
  /**
   * Parses the config value as comma-separated role:serviceType pairs; for example, "r1:s1,r2:s2"
   * gives {r1=s1, r2=s2}, and a later duplicate role overwrites the earlier one. A pair without a
   * colon throws; the exception is logged, and the map keeps the pairs parsed before it. A null
   * config value yields an empty map, and a fresh map is built on each call.
   */
  public static Map<String, String> getUserRoleToServiceTypeMappings()
  {
    Map<String, String> map = new HashMap<String, String>();
    try
    {    
      String val = DataUtils.getConfig().getUserRoleToServiceTypeMappings();
      for (String keyValStr: val.split(","))
      {
        String[] keyVal = keyValStr.split(":");
        map.put(keyVal[0], keyVal[1]);
      }
    }
    catch (RuntimeException rte)
    {
      s_logger.log(Level.WARNING, "Exception " + rte, rte);
    }
    catch (Exception e)
    {
      s_logger.log(Level.WARNING, "Exception " + e, e);
    }
    return map;
  }

  /**
   * Validates the Basic credentials and returns a Principal named by the Basic auth id. Every
   * failure is thrown as an exception; the method never returns null.
   */
  private Principal getUserPrincipal(HttpServletRequest req, HttpServletResponse resp, String identityDomain)
  {
    HttpServerAuth auth = new HttpServerAuth(req);
    
    // The challenge header is added before throwing, so the error response written by doFilter
    // carries it.
    if (!auth.isAuthorizationHeaderSet())
    {
      String responseHeader = "BASIC realm=\"itas\"";
      resp.addHeader("WWW-Authenticate", responseHeader);
      throw new UnAuthorizedException("no-headers");
    }
    
    // Branch order matters: embedded LDAP login wins over discovery. Discovery needs all four
    // conditions of the next test: domain ".unknown", a role parameter, discovery enabled, and a
    // path that String.matches fully. For example, "/t/tas/api/v1/identityDomains/" matches, but
    // ".../identityDomains/123" does not. Any other request is validated against identityDomain
    // alone.
    if (DataUtils.getConfig().isITasDevEmbeddedLDAPAuthenticationEnabled())
    {
      //defer authentication to weblogic server
      try 
      {
        // The handler fills the name only when an id was supplied and always fills the password
        // for a PasswordCallback. A LoginException becomes UnAuthorizedException.
        Authentication.login(new CallbackHandler() {
          public void handle(Callback[] callbacks) throws IOException, 
            UnsupportedCallbackException 
          {
            for (int i = 0; i < callbacks.length; i++)
            {
              if (callbacks[i] instanceof NameCallback && auth.getBasicAuthId() != null)
              {
                NameCallback nc = (NameCallback)callbacks[i];
                nc.setName(auth.getBasicAuthId());
              }
              else if (callbacks[i] instanceof PasswordCallback)
              {
                PasswordCallback pc = (PasswordCallback)callbacks[i];
                pc.setPassword(auth.getBasicAuthPassword().toCharArray());
              }
            }
          }  
        });
      }
      catch (LoginException le)
      {
        throw new UnAuthorizedException(le);
      }
    }
    else if (identityDomain != null && identityDomain.equals(".unknown") && //used IDM login
      req.getParameter(USERDISCOVERY_ROLE_QUERY_PARAM) != null && DataUtils.getConfig().isITasUserDiscoveryEnabled() && //user discovery enabled
      req.getPathInfo().matches("/[^/]+/tas/api/[^/]+/identityDomains/?")) //request path is for user discovery on /identityDomains path
    {
      //we're in user discovery mode: the password must be valid in at least one of the
      //identity domains found for the provided IDM user, and what we're after here is
      //the allowed identity domains for that user
      
      String serviceType = getUserRoleToServiceTypeMappings().get(req.getParameter(USERDISCOVERY_ROLE_QUERY_PARAM));
      // A role with no mapped service type rejects the request as unauthorized rather than falling
      // back to a normal credential check.
      if (serviceType != null)
      {
        try
        {
          // Ids from both lookups, once with the service type as the first argument and once as
          // the second, are merged in a set, so an id returned by both appears once.
          Set<String> dataCenterWithServiceType = new HashSet<String>();
          DataCenters trialDcs = DAOFactory.getFactory().getDataCenterDAO().findDataCenters(serviceType, null, Projection.getDefault());
          DataCenters prodDcs = DAOFactory.getFactory().getDataCenterDAO().findDataCenters(null, serviceType, Projection.getDefault());
          for (DataCenter dc: trialDcs.getItems())
            dataCenterWithServiceType.add(dc.getId());  
          for (DataCenter dc: prodDcs.getItems())
            dataCenterWithServiceType.add(dc.getId());
          
          // The Basic auth user is searched across the listed connections, passing the collected
          // data center ids. The domain names of all matches are gathered, duplicates included.
          Collection<IdmRestConnection> connections = IdmDatabaseHelper.listIdmRestConnections(new ArrayList<String>());
          Collection<IdmUsers<IdmUser>> users = IdmRestUtil.getInstance().getIdmUsers(auth.getBasicAuthId(), connections, dataCenterWithServiceType);

          Collection<String> identityDomainNames = new ArrayList<String>();
          for (IdmUsers<IdmUser> idmUsers: users)
            for (IdmUser u: idmUsers.getItems())
              identityDomainNames.add(u.getDomainName());
         
          //if the user has more than 3 allowed identity domains, then once the password
          //is valid in one of them clear the list so the filter will not narrow its filter.
          if (identityDomainNames.size() > 3)
          {
            // Past three domains, one successful password check is enough: the loop stops at the
            // first success and the force filter becomes an empty list. For example, with five
            // domains and a password valid in the second, two checks run. Only runtime failures
            // are skipped per domain; a checked exception ends the search through the outer catch.
            boolean validated = false;
            for (Iterator<String> it = identityDomainNames.iterator(); !validated && it.hasNext(); )
            {
              try
              {
                IdmRestUtil.getInstance().validateUserCredentials(auth.getBasicAuthId(), auth.getBasicAuthPassword(), it.next());
                validated = true;
              }
              catch (RuntimeException rte)
              {
                s_logger.log(Level.FINEST, "Exception " + rte, rte);
              }
            }
            if (!validated)
              throw new UnAuthorizedException("User credentials " + auth.getBasicAuthId() + " invalid for user discovery");
            identityDomainNames.clear();
            identityDomainNameForceFilter.set(identityDomainNames);
          }
          else //at most 3 identity domains, validate credentials for each.
          {
            // With at most three domains, each one is checked and only those that pass are kept.
            // For example, [a, b, c] with a password valid in a and c gives [a, c], and none
            // passing is unauthorized.
            Collection<String> validatedIdentityDomainNameForceFilter = new ArrayList<String>();
            for (String iddom: identityDomainNames)
            {
              try
              {
                IdmRestUtil.getInstance().validateUserCredentials(auth.getBasicAuthId(), auth.getBasicAuthPassword(), iddom);
                validatedIdentityDomainNameForceFilter.add(iddom);
              }
              catch (RuntimeException rte)
              {
                s_logger.log(Level.FINEST, "Exception " + rte, rte);
              }
              catch (Exception e)
              {
                s_logger.log(Level.FINEST, "Exception " + e, e);
              }
            }
            if (validatedIdentityDomainNameForceFilter.isEmpty())
              throw new UnAuthorizedException("User credentials " + auth.getBasicAuthId() + " invalid for user discovery");
            identityDomainNameForceFilter.set(validatedIdentityDomainNameForceFilter);
          }
        }
        catch (RestErrorException ree)
        {
          // A RestErrorException from the checks keeps its own status; any other failure is logged
          // and reported as AccessDeniedException.
          throw ree;
        }
        catch (RuntimeException rte)
        {
          s_logger.log(Level.WARNING, "Exception " + rte, rte);
          throw new AccessDeniedException(rte);
        }
        catch (Exception e)
        {
          s_logger.log(Level.WARNING, "Exception " + e, e);
          throw new AccessDeniedException(e);
        }
      }
      else
        throw new UnAuthorizedException("No service type for user discovery role " + req.getParameter(USERDISCOVERY_ROLE_QUERY_PARAM));
    }
    else
    {
      // The credentials must be valid in the resolved identity domain, which comes from the tenant
      // header or the path.
      IdmRestUtil.getInstance().validateUserCredentials(auth.getBasicAuthId(), auth.getBasicAuthPassword(), identityDomain);
    }
    return new Principal() 
    {
      public String getName() 
      {
        return auth.getBasicAuthId();
      }  
    };
  }  
  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
  {
    final HttpServletResponse resp = (HttpServletResponse)response;
    
    //reset the per-request identity domain force filter
    identityDomainNameForceFilter.set(null);
    
    try
    {
      HttpServletRequest req = (HttpServletRequest)request;
      
      // Cleared before anything is stored, so the context starts empty for this request.
      RestUserContext.getInstance().reset();
      
      try
      {
        // Best-effort diagnostic parsing: "FINE,5" enables level FINE with 5 and two nulls, while
        // malformed values are logged at FINEST and ignored.
        if (DataUtils.getConfig().isTraDiagnosticEnabled())
        {
          String diagLine = req.getHeader("X-Oracle-TraDiagnostic");
          if (diagLine != null)
          {
            //get diagnostic settings from header
            String[] vals = diagLine.split(",");
            
            RestUserContext.getInstance().enableDiagnosticInfo(
              Level.parse(vals[0]),
              Integer.parseInt(vals[1]), 
              vals.length > 2 ? vals[2]: null,
              vals.length > 3 ? vals[3]: null);
          }
        }
      }
      catch (RuntimeException rte)
      {
        s_logger.log(Level.FINEST, "diagnostic exception " + rte, rte);
      }
      catch (Exception e)
      {
        s_logger.log(Level.FINEST, "diagnostic exception " + e, e);
      }
      
      //the current resource identity domain is the first identity domain
      //in the request path
      String resIdDom = null;
      // For example, "/dom1/tas/api/v1/x" sets the resource identity domain to "dom1".
      String pathInfo = req.getPathInfo();
      if (pathInfo != null)
      {
        String pattern = "^/([^/]+).*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pathInfo);
        if (m.find())
        {
          resIdDom = m.group(1);
          RestUserContext.getInstance().setCurrentResourceIdentityDomain(resIdDom);
        }
      }
      
      //if tenant not specified in header, use request path identity domain
      String identityDomain = req.getHeader(HEADER_TENANTNAME);
      // Example: with no tenant header and path "/dom1/...", the request authenticates against
      // dom1. A header value takes precedence even when it differs from the path.
      if (identityDomain == null)
        identityDomain = resIdDom;
    
      // Authentication runs before the method, domain and other headers are recorded, so a
      // rejected request stops here and goes to the catch below.
      final Principal principal = getUserPrincipal(req, resp, identityDomain);
      RestUserContext.getInstance().setCurrentUser(principal);
      
      String method = req.getMethod();
      if (method != null)
        RestUserContext.getInstance().setMethod(method);
      
      if (identityDomain != null)
        RestUserContext.getInstance().setCurrentIdentityDomainName(identityDomain);
      
      String customerZone = req.getHeader("X-Oracle-CustomerZone");
      if (customerZone != null)
        RestUserContext.getInstance().setCustomerZone(customerZone);
        
      String userAgent = req.getHeader("User-Agent");
      if (userAgent != null)
        RestUserContext.getInstance().setUserAgent(userAgent);  
       
      String appId = null;
      try
      {
        // Every request reaching this point gets exactly the USER role; roles are not derived from
        // the request.
        Set<RestUserRole> roles = new HashSet<RestUserRole>();
        roles.add(RestUserRole.USER);
        if (roles.size() > 0)
        {
          RestUserContext.getInstance().setUserRoles(roles.toArray(new RestUserRole[roles.size()]));
          s_logger.fine("Authenticated User: " + appId + " has these roles:" 
            + RestUserContext.getInstance().getUserRolesString());
        }
        else
          RestUserContext.getInstance().setUserRoles(null);             
      }
      catch (Exception e)
      {
        RestUserContext.getInstance().setAppId("UNKNOWN"); 
        RestUserContext.getInstance().setUserRoles(null);
      }    
    }
    catch (RestErrorException ree)
    {
      //send back RestErrorException response
      
      try
      {
        String diagInfo = RestUserContext.getInstance().getDiagnosticInfoAsString();
        if (diagInfo != null)
          resp.setHeader("X-Oracle-TraDiagnostic", diagInfo);
      }
      catch (RuntimeException e)
      {
        s_logger.log(Level.WARNING, "diag exception " + e, e);
      }
      catch (Exception e)
      {
        s_logger.log(Level.WARNING, "diag exception " + e, e);
      }
      
      // The error is written as JSON with the exception's status and entity, and the chain is
      // skipped.
      response.setContentType("application/json");
      resp.setStatus(ree.getResponse().getStatus());
      ObjectMapper mapper = JacksonContextResolver.getMapperForTests();
      mapper.writeValue(response.getOutputStream(), ree.getResponse().getEntity());
      ree.printStackTrace();
      
      //do not go to the next filter, JSP etc.
      return;
    }
    
    //go to the next filter, JSP etc.
    chain.doFilter(request, response);
  }
  
  public void init(FilterConfig filterConfig) 
  {
    this.filterConfig = filterConfig;
  }
  
  public void destroy() 
  {
  }
  
  /**
   * Prints the sample paths that match a pattern ending in ".*". The four identityDomains paths
   * match and the subscriptions path does not. getUserPrincipal's pattern has no trailing ".*" and
   * so rejects the paths ending in "/123".
   */
  public static void main(String[] args) 
  {
    String[] paths = new String[] {
      "/sampletenant00001/tas/api/v1/identityDomains",
      "/sampletenant00001/tas/api/v1/identityDomains/",
      "/sampletenant00001/tas/api/v1/identityDomains/123",
      "/sampletenant00001/tas/api/v1/identityDomains/123/123",
      "/sampletenant00001/tas/api/v1/subscriptions/100000001/states?since=2014-12-01"
    };
    
    for (String s: paths)
      if (s.matches("/[^/]+/tas/api/[^/]+/identityDomains/?.*"))
        System.out.println(s + ":matches");
  }
}
