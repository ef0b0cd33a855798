/*
 * Jersey request filter base that saves each incoming ContainerRequest in a thread-local and
 * copies the accepted languages and the Content-Language header into RestUserContext. Static
 * getters let code on the same thread read the request and its query parameters after filter has
 * run. Subclasses get a first-value header helper and a User-Agent error message.
 */
package oracle.tas.rest.common.filters;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;

import oracle.tas.rest.common.utils.RestUserContext;

public abstract class ValidationFilter implements ContainerRequestFilter
{
  private static ThreadLocal<ContainerRequest> requestLocal = new ThreadLocal<ContainerRequest>();

  public static MultivaluedMap<String, String> getQueryParameters()
  {
    // Only works after filter has stored a request on the current thread.
    return requestLocal.get().getQueryParameters();
  }
  
  public static ContainerRequest getRequest()
  {
    return requestLocal.get();
  }

  public ContainerRequest filter(ContainerRequest containerRequest)
  {
    ValidationFilter.requestLocal.set(containerRequest);
    RestUserContext.getInstance().logDiagnosticInfo(Level.FINE, "ValidationFilter.filter");
    
    for (Locale lo : containerRequest.getAcceptableLanguages())
    {
      RestUserContext.getInstance().logDiagnosticInfo(Level.FINE, "ValidationFilter.filter, locale:"+lo.getDisplayLanguage());
    }
    
    RestUserContext.getInstance().setAcceptLanguages(containerRequest.getAcceptableLanguages());
    
    RestUserContext.getInstance().setContentLanguage(containerRequest.getHeaderValue(HttpHeaders.CONTENT_LANGUAGE));
    
    return containerRequest;
  }
  
  /**
   * Returns the first value of the header, or null when the header is absent or has no values.
   */
  public String getHeader(ContainerRequest containerRequest, String header)
  {
    List<String> vals = containerRequest.getRequestHeader(header);
    if (vals == null || vals.size() == 0)
      return null;
    return vals.iterator().next();
  }
  
  protected static final String userAgentHeaderErrorMsg = 
    "The User-Agent header is missing or does not conform to the required format. Refer to the REST API Documentation for more details.";
}
