/*
 * Reads the caller's identity headers into the shared RestUserContext and, when a real-user header
 * shows one user acting for another, checks an impersonation grant before letting the request
 * through. doFilter first resets the context. It then fills the context from headers, the first
 * path segment, and the container principal and roles, so later code can read who is calling and
 * for which identity domain. The grant check depends on the context's TRA mode and yields an
 * access type, and write methods under a READ grant are refused. Any RestErrorException becomes a
 * JSON error response and the chain stops; otherwise the request goes on to the next filter.
 */
package oracle.tas.rest.common.filters;

import java.io.IOException;
import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.tas.config.ConfigurationException;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.exceptions.AccessDeniedException;
import oracle.tas.rest.common.exceptions.RestErrorException;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.common.utils.RestUserRole;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.ImpersonateeFilter;
import oracle.tas.rest.model.Impersonatees;
import oracle.tas.rest.model.ImpersonationGrant;
import oracle.tas.rest.utils.JacksonContextResolver;
import oracle.tas.rest.utils.TasRestCentralUtil;

import org.codehaus.jackson.map.ObjectMapper;

public class RestImpersonationFilter  implements Filter 
{
  private static Logger s_logger =   Logger.getLogger(RestImpersonationFilter.class.getName()); 
  public static final String HEADER_USERID = "X-Oracle-UserId";
  public static final String HEADER_REALUSERID = "X-Oracle-RealUserId";
  public static final String HEADER_IDENTITYDOMAIN = "X-Oracle-IdentityDomain";
  public static final String HEADER_CUSTOMERZONE = "X-Oracle-CustomerZone";
  /**
   * The value is comma-separated: a level name, an integer, then up to two optional strings. The
   * same header carries the collected diagnostic text back on error responses.
   */
  public static final String HEADER_TRA_DIAGNOSTIC = "X-Oracle-TraDiagnostic";
  public static final String HEADER_USERAGENT = "User-Agent";
  
  private FilterConfig filterConfig = null;
  
  /**
   * Only RestErrorException is caught at this level; other runtime exceptions from the checks
   * below leave doFilter without a response being written here.
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
  {
    final HttpServletResponse resp = (HttpServletResponse)response;
    
    try
    {
      HttpServletRequest req = (HttpServletRequest)request;
      
      // Cleared before anything is stored, so the context starts empty for this request.
      RestUserContext.getInstance().reset();
      
      try
      {
        // Diagnostic setup is best effort: a malformed header is logged at FINEST and the request
        // continues without diagnostics.
        if (DataUtils.getConfig().isTraDiagnosticEnabled())
        {
          String diagLine = req.getHeader(HEADER_TRA_DIAGNOSTIC);
          if (diagLine != null)
          {
            //get diagnostic settings from header
            String[] vals = diagLine.split(",");
            
            // Example: "FINE,5,x" gives Level.FINE, 5, "x" and null, and "FINE,5" gives two nulls.
            // "FINE" alone fails on vals[1], and that failure is swallowed by the catch below.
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
      
      // A non-null real user id switches on the impersonation check below. Without it the request
      // proceeds as the user from the user id header, and when that header is also absent no
      // current user is set.
      String realUserId = DataUtils.decodeHeaderAsRFC2047(req.getHeader(HEADER_REALUSERID));
      final String uid = DataUtils.decodeHeaderAsRFC2047(req.getHeader(HEADER_USERID));
      if (uid != null)
        RestUserContext.getInstance().setCurrentUser(new Principal() 
        {
          public String getName() 
          {
            return uid;
          }  
        });
      
      String method = req.getMethod();
      if (method != null)
        RestUserContext.getInstance().setMethod(method);
      
      String idDom = req.getHeader(HEADER_IDENTITYDOMAIN);
      if (idDom != null)
        RestUserContext.getInstance().setCurrentIdentityDomainName(idDom);
      
      String customerZone = req.getHeader(HEADER_CUSTOMERZONE);
      if (customerZone != null)
        RestUserContext.getInstance().setCustomerZone(customerZone);
      
      // The first path segment names the resource identity domain. For example,
      // "/dom1/tas/api/v1/x" yields "dom1", while "/" does not match because the group needs at
      // least one character.
      if (req.getPathInfo() != null)
      {
        String pattern = "^/([^/]+).*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(req.getPathInfo());
        if (m.find()) 
        {
          String resIdDom = m.group(1);
          RestUserContext.getInstance().setCurrentResourceIdentityDomain(resIdDom);
        }
      }
      
      String userAgent = req.getHeader(HEADER_USERAGENT);
      if (userAgent != null)
        RestUserContext.getInstance().setUserAgent(userAgent);  
       
      String appId = null;
      try
      {
        // The container's principal name is stored as the app id, separate from the user taken
        // from the headers.
        Principal principal = req.getUserPrincipal();
        if (principal != null)
        {
          appId = principal.getName();
          if (appId != null)
          {
            RestUserContext.getInstance().setAppId(appId);
          }
        }
        
        // An empty role array is stored as null rather than as an empty array.
        RestUserRole[] roles = RestUserRole.getUserRoles(req);
        if (roles.length > 0)
        {
          RestUserContext.getInstance().setUserRoles(roles);
          
          RestUserContext.getInstance().logDiagnosticInfo(Level.FINE,
            "Authenticated User: " + appId + " has these roles:" 
              + RestUserContext.getInstance().getUserRolesString());
        }
        else
          RestUserContext.getInstance().setUserRoles(null);             
      }
      catch (Exception e)
      {
        // A failure while reading the principal or roles does not reject the request: the app id
        // becomes UNKNOWN, roles are cleared, and processing continues.
        RestUserContext.getInstance().setAppId("UNKNOWN"); 
        RestUserContext.getInstance().setUserRoles(null);
      }    
    
      // In a TRA mode other than the four handled below, no lookup runs and accessType stays READ,
      // so only non-write methods pass the final check.
      if (realUserId != null)
      {
        //perform impersonation check
        ImpersonationGrant.ImpersonationGrantAccessType accessType = ImpersonationGrant.ImpersonationGrantAccessType.READ;
        // impTee only feeds the read-only error message; it gains the identity domain in the
        // domain-scoped modes.
        String impTee = uid;
        // CENTRAL matches grants by impersonator and impersonatee admin name with no identity
        // domain, and the first returned grant decides the access type.
        if (RestUserContext.getInstance().getTraMode() == RestUserContext.TraMode.CENTRAL)
        {
          //check impersonation against the central TRA
          
          ImpersonateeFilter filter = new ImpersonateeFilter();
          filter.setImpersonatorOracleUserName(realUserId);
          filter.setImpersonateeAdminUserName(uid);
          Impersonatees grants = DAOFactory.getFactory().getImpersonationGrantDAO().findImpersonatees(filter, Projection.getDefault());
          if (grants.getItems() == null || grants.getItems().size() == 0)
            throw new AccessDeniedException(realUserId + " is not allowed to impersonate " + uid);
          
          accessType = grants.getItems().iterator().next().getAccessType();
        }
        else if (RestUserContext.getInstance().getTraMode() == RestUserContext.TraMode.UNIVERSAL ||
                 RestUserContext.getInstance().getTraMode() == RestUserContext.TraMode.GLOBAL)
        {
          //check impersonation against the sub-regional TRA
          
          impTee = uid + " in " + idDom;
          
          // Here the grant must also match the identity domain from the header, so the same user
          // name in another domain is refused.
          ImpersonateeFilter filter = new ImpersonateeFilter();
          filter.setImpersonatorOracleUserName(realUserId);
          filter.setImpersonateeUserUserName(uid);
          filter.setImpersonateeUserIdentityDomainName(idDom);
          Impersonatees grants = DAOFactory.getFactory().getImpersonationGrantDAO().findImpersonatees(filter, Projection.getDefault());
          if (grants.getItems() == null || grants.getItems().size() == 0)
            throw new AccessDeniedException(realUserId + " is not allowed to impersonate " + uid + " in " + idDom);
          
          accessType = grants.getItems().iterator().next().getAccessType();
        }
        else if (RestUserContext.getInstance().getTraMode() == RestUserContext.TraMode.DATACENTER) 
        {
          //check impersonation against the datacenter TRA
          
          impTee = uid + " in " + idDom;
                    
          String impersonator = realUserId;
          String impersonateeUserUserName = uid;
          String impersonateeUserIdentityDomainName = idDom;
          String impersonateeUserIdentityDomainId = null;
          int impResult = 0;

          // The datacenter check is delegated to TasRestCentralUtil with the domain id left null,
          // so the impersonatee is identified by user name and domain name only.
          TasRestCentralUtil validator = TasRestCentralUtil.getInstance(); 
          try {
            impResult = validator.verifyImpersonation(
             impersonator, 
             impersonateeUserUserName, 
             impersonateeUserIdentityDomainId,
             impersonateeUserIdentityDomainName);     
          } catch (ConfigurationException ce) {
            // The configuration-layer exception is rewrapped in the REST package's
            // ConfigurationException type.
            throw new oracle.tas.rest.common.exceptions.ConfigurationException(ce);
          }
         
          // The result is read as follows: zero or negative denies, 2 grants READ_WRITE, and any
          // other positive value grants READ. For example, a result of 1 with a PUT is refused by
          // the method check below.
          if (impResult <= 0) {
            RestUserContext.getInstance().logDiagnosticInfo(
               Level.FINE,
               "[imp]: Impersonation verification failed: " + 
                realUserId + " is not allowed to impersonate " + uid + " in " + idDom
            );
            throw new AccessDeniedException(realUserId + " is not allowed to impersonate " + uid + " in " + idDom);
          }
          if (impResult == 2) {
             accessType = ImpersonationGrant.ImpersonationGrantAccessType.READ_WRITE;
             RestUserContext.getInstance().logDiagnosticInfo(
               Level.FINE,
               "[imp]: Impersonation verification succeeded: " +  realUserId + " is allowed to impersonate (READ_WRITE) " + uid + " in " + idDom
             );
            }
            else {
              RestUserContext.getInstance().logDiagnosticInfo(
                   Level.FINE,
                    "[imp]: Impersonation verification succeeded: " + realUserId + " is allowed to impersonate (READ) " + uid + " in " + idDom
              );
            }  
          }       
        
        //throw exception if impersonation is read-only and the operation is not READ
        if ((method.equals("POST") || method.equals("DELETE") || method.equals("PUT") || method.equals("PATCH")) && accessType == ImpersonationGrant.ImpersonationGrantAccessType.READ)
          throw new AccessDeniedException(realUserId + " can only perform READ operations in behalf of " + impTee);
      } 
    }
    catch (RestErrorException ree)
    {
      //send back RestErrorException response
      
      try
      {
        // Diagnostic text is attached before the body is written. A failure here is only logged,
        // so the error response is still sent.
        String diagInfo = RestUserContext.getInstance().getDiagnosticInfoAsString();
        if (diagInfo != null)
          resp.setHeader(HEADER_TRA_DIAGNOSTIC, diagInfo);
      }
      catch (RuntimeException e)
      {
        s_logger.log(Level.WARNING, "diag exception " + e, e);
      }
      catch (Exception e)
      {
        s_logger.log(Level.WARNING, "diag exception " + e, e);
      }
      
      // Status and JSON body both come from the exception's Response, and because the method
      // returns, no later filter or resource runs.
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
}
