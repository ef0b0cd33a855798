/*
 * Turns an identity domain, and in data center mode a data center ID, into ServiceInstanceEndPoint
 * objects whose URLs are made by appending configured relative URI templates to a resolved base
 * URL and expanding them. Each public entry point reads the TraMode from RestUserContext on every
 * call. Outside DATACENTER mode the base URL comes from the IDM lookup cache for the domain;
 * otherwise it comes from the data center's own URL. Either way it is cut down to scheme, host and
 * port. Resolved base URLs sit in one static cache shared by every endpoint kind. Failures are
 * logged and end in a null or partial result; only a null IdentityDomain argument escapes as an
 * exception.
 */
package oracle.tas.rest.common.utils;

import com.damnhandy.uri.template.MalformedUriTemplateException;
import com.damnhandy.uri.template.UriTemplate;
import com.damnhandy.uri.template.VariableExpansionException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.DataCenter;
import oracle.tas.config.ConfigurationFactory;
import oracle.tas.config.EnvironmentDetails;
import oracle.tas.idm.IdmLookupException;
import oracle.tas.idm.idmrestclient.IdmRestConnection;
import oracle.tas.idm.impl.IdmLookupFactory;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.model.ServiceInstanceEndPoint;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.util.DataCenterManager;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides methods to get the URLs for the My Services end-points.
 */
public class EndPointUrlHelper {

    /**
     * Passed as the source class to the logger's entering and exiting calls that bracket most
     * methods here.
     */
    private static final String CLASS_NAME = EndPointUrlHelper.class.getName();

    /**
     * Joins domain name and data center ID into the data center mode cache key, e.g. domain "acme"
     * and ID "dc7" give "acme-dc7". Central mode keys are the bare domain name, so the two modes
     * keep separate entries for the same domain.
     */
    private static final String SEPARATOR = "-";

    /**
     * Shared by every method here; the entering and exiting calls log at FINER, so tracing needs
     * that level on this logger.
     */
    private static Logger s_logger = Logger.getLogger(EndPointUrlHelper.class.getName());

    /**
     * Holds resolved base URLs, not finished endpoint URLs, so every endpoint kind for the same
     * key reuses one resolved base. Its entry limit and timeout in seconds are read from DataUtils
     * configuration once, when the class is initialized. Reads and writes go only through
     * getCachedEndPointBaseUrl and cacheEndPointBaseUrl, which both lock on this object.
     */
    private static SoftHashMap<String, String> endPointUrlCache = new SoftHashMap<>(
            DataUtils.getConfig().getEndPointUrlCacheMaxEntries(), DataUtils.getConfig().getEndPointUrlCacheTimeOutInSec(), "endPointUrls");
    /*
     * {identityDomainName} template placeholder string
     */
    public static final String IDENTITY_DOMAIN = "identityDomainName";

    /**
     * Name of the {serviceType} template variable. Among the shown callers, only the service
     * details URL binds a real value to it, and an empty type is bound as null.
     */
    public static final String SERVICE_TYPE = "serviceType";

    /*
     * {serviceInstanceName} template placeholder string
     */
    public static final String SERVICE_INSTANCE_NAME = "serviceInstanceName";

    /*
     * Name for identifying My Services Base URL type service end-points
     */
    public static final String MYSERVICES_BASE = "MYSERVICES_BASE";
  
    /*
     * Name for identifying My Services Home URL type service end-points
     */
    public static final String MYSERVICES_HOME = "MYSERVICES_HOME";
  
    /*
     * Name for identifying My Services Notifications URL type service end-points
     */
    public static final String MYSERVICES_NOTIFICATIONS = "MYSERVICES_NOTIFICATIONS";
  
    /*
     * Name for identifying My Services User Management URL type service end-points
     */
    public static final String MYSERVICES_USERMANAGEMENT = "MYSERVICES_USERMANAGEMENT";
  
    /*
     * Name for identifying My Services Cloud Home URL type service end-points
     */
    public static final String MYSERVICES_CLOUDHOME = "MYSERVICES_CLOUDHOME";

    /*
     * Name for identifying My Services Service Details URL type service end-points
     */
    public static final String MYSERVICES_SERVICEDETAILS = "MYSERVICES_SERVICEDETAILS";

    /*
     * Name for identifying Service Admin Permission type service end-points
     */
    public static final String MYSERVICES_PERMISSION = "MYSERVICES_PERMISSION";

    /*
     * Name for identifying My Services Service Details URL type service end-points
     */
    public static final String SERVICEDETAILS = "SERVICEDETAILS";

    /**
     * Get the service end-points content for the specified arguments
     *
     * @param identityDomainName The Identity Domain name. Cannot be null or empty
     * @param dataCenterId       The data center ID. Used when running in data center mode, in which case the end-point URLs returned will point to this data center;
     *                           otherwise any service information will be retrieved from the central data source (default)
     * @return A Collection of {@link ServiceInstanceEndPoint} instance(s), one for each service end-point
     */
    public static Collection<ServiceInstanceEndPoint> getMyServicesUrls(final String identityDomainName, final String dataCenterId) {
        final String methodName = "getMyServicesUrls(final String, final String)";
        s_logger.entering(CLASS_NAME, methodName);

        Collection<ServiceInstanceEndPoint> serviceEndPoints = null;
        try {
            // The mode is read per call, so the same arguments can resolve against the central IDM
            // source in one context and against a data center in another. In central mode
            // dataCenterId is ignored entirely.
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source (default)
                serviceEndPoints = getMyServicesUrlsFromCentral(identityDomainName);
            } else {
                // Get services from specific data center
                if (dataCenterId != null) {
                    // Any non-null ID is passed on, including an empty one.
                    // getMyServicesUrlsFromDC then throws InvalidArgumentException for it, and the
                    // catch below turns that into a null result.
                    serviceEndPoints = getMyServicesUrlsFromDC(identityDomainName, dataCenterId);
                } else {
                    // A null ID in data center mode is not treated as an error: a warning is
                    // logged and null is returned.
                    s_logger.warning("A valid Data Center Identifier needs to be specified. Could not resolve Service EndPoints.");
                }
            }
        }  catch (Exception ex) {
            // Catches the InvalidArgumentException the helpers throw for an empty name or ID, as
            // well as any runtime failure. Only the message is logged, not the stack trace, and
            // the caller sees null.
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        // Null when nothing could be resolved. A non-null collection may still be empty or
        // partial, because buildMyServicesEndPointsFromBase keeps whatever endpoints it had added
        // before a failure.
        return serviceEndPoints;
    }

    /**
     * Get the service end-points content for the specified arguments
     *
     * @param iddom The {@link IdentityDomain} instance holding details about the identity domain and the data center operations are to be performed against
     *              Cannot be null.
     * @return A Collection of {@link ServiceInstanceEndPoint} instance(s), one for each service end-point
     */
    public static Collection<ServiceInstanceEndPoint> getMyServicesUrls(final IdentityDomain iddom) {
        final String methodName = "getMyServicesUrls(IdentityDomain)";
        s_logger.entering(CLASS_NAME, methodName);

        // This check sits outside the try block. Unlike every other failure in this method, its
        // InvalidArgumentException reaches the caller.
        if(iddom == null) {
            throw new InvalidArgumentException("Identity Domain object is null. You must provide a valid IdentityDomain object.");
        }
        Collection<ServiceInstanceEndPoint> serviceEndPoints = null;
        try {
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source (default)
                serviceEndPoints = getMyServicesUrlsFromCentral(iddom.getName());
            } else {
                // In data center mode the ID comes from the domain's own DataCenter. Without one,
                // this overload only warns and returns null. The single-endpoint IdentityDomain
                // overloads instead throw inside their try block and log at SEVERE.
                if (iddom.getDataCenter() != null) {
                    // A DataCenter whose getId() is empty or null makes getMyServicesUrlsFromDC
                    // throw. That is caught below and gives null.
                    serviceEndPoints = getMyServicesUrlsFromDC(iddom.getName(), iddom.getDataCenter().getId());
                } else {
                    s_logger.warning("The IdentityDomain provided does not contain valid data center information. Could not resolve Service EndPoints.");
                }
            }
        }  catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return serviceEndPoints;
    }

    /**
     * Get the service end-points content for the specified arguments
     *
     * @param identityDomainName The Identity Domain name. Cannot be null or empty
     * @param dataCenterId       The data center identifier (required). A {@link ServiceInstanceEndPoint}
     *                           instance for each endpoint in the domain will be returned for the specified data center value.
     *                           Cannot be null or empty
     * @return A Collection of {@link ServiceInstanceEndPoint} instance(s), one for each service end-point,
     *  or null if no base URL could be resolved.
     */
    private static Collection<ServiceInstanceEndPoint> getMyServicesUrlsFromDC(final String identityDomainName, final String dataCenterId) {
        final String methodName = "getMyServicesUrlsFromDC";
        s_logger.entering(CLASS_NAME, methodName);

        // Both argument checks run before this method's try block, so they leave this method. The
        // public callers catch them inside their own try blocks.
        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }
        if (StringUtils.isEmpty(dataCenterId)) {
            throw new InvalidArgumentException("Date Center identifier is empty. You must provide a valid Data Center ID.");
        }

        // Same key form as in the other FromDC helpers. A base URL resolved here is reused by the
        // Home, Cloud Home, Service Details and Permission lookups for this domain and data
        // center, and the reverse holds too.
        String key = identityDomainName + SEPARATOR + dataCenterId;
        Collection<ServiceInstanceEndPoint> serviceEndPoints = null;

        try {
            // A cache hit skips the data center lookup entirely. A miss, or an empty cached value,
            // falls through to getDataCenterBaseURL.
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getDataCenterBaseURL(dataCenterId);
            }
            // When the data center gives no usable base URL, null is returned without the FINE
            // message the central path logs.
            if (StringUtils.isNotEmpty(baseUrl)) {
                // Called on every successful path, including a cache hit, which writes the value
                // it just read back under the same key.
                cacheEndPointBaseUrl(key, baseUrl);
                serviceEndPoints = buildMyServicesEndPointsFromBase(baseUrl, identityDomainName);
            }
        } catch(Exception ex) {
            // Reached only for failures not already handled inside the cache access, the lookup or
            // the build; null is then returned.
            s_logger.log(Level.SEVERE, "Failed to get DC based My Services URLs due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return serviceEndPoints;
    }

    /**
     * Get the service end-points content for the specified arguments
     *
     * @param identityDomainName The Identity Domain name. Cannot be null or empty
     * @return A Collection of {@link ServiceInstanceEndPoint} instance(s), one for each service end-point,
     *  or null if no base URL could be resolved.
     */
    private static Collection<ServiceInstanceEndPoint> getMyServicesUrlsFromCentral(final String identityDomainName) {
        final String methodName = "getMyServicesUrlsFromCentral";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }

        // The cache key is the domain name alone, because the IDM lookup below takes only the
        // domain name as input.
        String key = identityDomainName;
        Collection<ServiceInstanceEndPoint> serviceEndPoints = null;

        try {
            // Same shared cache as the data center helpers, but central keys never contain the
            // data center suffix, so the two modes don't read each other's entries for the same
            // domain key form.
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                // getIdmDomainMyServicesBaseURL catches only IdmLookupException. Anything else it
                // raises lands in the catch below and gives null.
                baseUrl = getIdmDomainMyServicesBaseURL(identityDomainName);
            }
            // An empty string from IDM is handled like null: nothing is cached, the FINE message
            // is logged and null is returned.
            if (StringUtils.isNotEmpty(baseUrl)) {
                cacheEndPointBaseUrl(key, baseUrl);

                serviceEndPoints = buildMyServicesEndPointsFromBase(baseUrl, identityDomainName);
            }
            else {
                s_logger.log(Level.FINE, "No IDM My Services Base URL configured for this environment.");
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services URLs due to :" + ex.getMessage());
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return serviceEndPoints;
    }

    /**
     * Builds up to six endpoints in this order: base, home, notifications, user management, cloud
     * home, permission. Each URL is baseUrl followed directly by its relative template, expanded
     * for the domain. A kind is left out when its template is empty or when its expansion is null
     * or empty. The returned list is never null. If a step throws, the endpoints already added are
     * kept and the rest are skipped.
     */
    private static Collection<ServiceInstanceEndPoint> buildMyServicesEndPointsFromBase(String baseUrl, String identityDomainName) {
        final String methodName = "buildMyServicesEndPointsFromBase";
        s_logger.entering(CLASS_NAME, methodName);

        Collection<ServiceInstanceEndPoint> serviceEndPoints = new ArrayList<>();

        try {
            String baseRelativeUrlTemplate = null;
            String homeRelativeUrlTemplate = null;
            String notificationRelativeUrlTemplate = null;
            String userMgmtRelativeUrlTemplate = null;
            String cloudHomeRelativeUrlTemplate = null;
            String permissionRelativeUrlTemplate = null;

            // Without EnvironmentDetails, every template stays null and the result is an empty
            // list. That includes the permission path, which is read from DataUtils inside the
            // same block.
            EnvironmentDetails tasEnvironmentDetails = ConfigurationFactory.getSite().getEnvironmentDetails();
            if (tasEnvironmentDetails != null) {
                baseRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesBaseRelativeURLTemplate();
                homeRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesHomeRelativeURLTemplate();
                notificationRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesNotificationsRelativeURLTemplate();
                userMgmtRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesUserManagementRelativeURLTemplate();
                cloudHomeRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesCloudHomeRelativeURLTemplate();
                permissionRelativeUrlTemplate = DataUtils.getConfig().getServiceAdminPermissionRelativeURL(); // Set Permission EndPoint Url
            }
            ServiceInstanceEndPoint sep = null;

            String base = null;
            // Here the emptiness test runs on the untrimmed template. A template made only of
            // spaces passes, trims to nothing and yields a MYSERVICES_BASE entry whose URL is
            // baseUrl with nothing appended.
            if (StringUtils.isNotEmpty(baseRelativeUrlTemplate)) {
                // No separator is inserted between baseUrl and the template, so any leading slash
                // must be part of the template. For example, a base ending in ":8443" and the
                // template "/x/{identityDomainName}" with domain "acme" expand to that base
                // followed by "/x/acme".
                base = expandURITemplate(baseUrl + baseRelativeUrlTemplate.trim(), identityDomainName);
            }
            if (StringUtils.isNotEmpty(base)) {
               sep = new ServiceInstanceEndPoint(base, MYSERVICES_BASE);
               serviceEndPoints.add(sep);
            }

            // For this template and the ones after it, trimming happens before the second
            // emptiness test. A whitespace-only template therefore counts as absent and adds no
            // endpoint.
            if (StringUtils.isNotEmpty(homeRelativeUrlTemplate)) {
                homeRelativeUrlTemplate = homeRelativeUrlTemplate.trim();
            }

            if (StringUtils.isNotEmpty(homeRelativeUrlTemplate)) {
                // A null result from expandURITemplate means the template was malformed or failed
                // to expand; that kind is skipped, and the later kinds are still tried.
                String home = expandURITemplate(baseUrl + homeRelativeUrlTemplate,
                                                identityDomainName);
                if (StringUtils.isNotEmpty(home)) {
                    sep = new ServiceInstanceEndPoint(home, MYSERVICES_HOME);
                    serviceEndPoints.add(sep);
                }
            }

            if (StringUtils.isNotEmpty(notificationRelativeUrlTemplate)) {
                notificationRelativeUrlTemplate = notificationRelativeUrlTemplate.trim();
            }

            if (StringUtils.isNotEmpty(notificationRelativeUrlTemplate)) {
               String notification = expandURITemplate(baseUrl + notificationRelativeUrlTemplate,
                                                       identityDomainName);
               if (StringUtils.isNotEmpty(notification)) {
                   sep = new ServiceInstanceEndPoint(notification,
                                                     MYSERVICES_NOTIFICATIONS);
                   serviceEndPoints.add(sep);
               }
            }

            if (StringUtils.isNotEmpty(userMgmtRelativeUrlTemplate)) {
                userMgmtRelativeUrlTemplate = userMgmtRelativeUrlTemplate.trim();
            }

            if (StringUtils.isNotEmpty(userMgmtRelativeUrlTemplate)) {
                String usermgmt = expandURITemplate(baseUrl + userMgmtRelativeUrlTemplate,
                                                    identityDomainName);
                if (StringUtils.isNotEmpty(usermgmt)) {
                    sep = new ServiceInstanceEndPoint(usermgmt,
                                                      MYSERVICES_USERMANAGEMENT);
                    serviceEndPoints.add(sep);
                }
            }
            if (StringUtils.isNotEmpty(cloudHomeRelativeUrlTemplate)) {
                cloudHomeRelativeUrlTemplate = cloudHomeRelativeUrlTemplate.trim();
            }
            if (StringUtils.isNotEmpty(cloudHomeRelativeUrlTemplate)) {
                String cloudHome = expandURITemplate(baseUrl + cloudHomeRelativeUrlTemplate,
                                                     identityDomainName);
                if (StringUtils.isNotEmpty(cloudHome)) {
                    sep = new ServiceInstanceEndPoint(cloudHome,
                                                      MYSERVICES_CLOUDHOME);
                    serviceEndPoints.add(sep);
                }
            }
            // The permission path is trimmed and tested the same way as the regional templates,
            // even though it comes from a different configuration source.
            if (StringUtils.isNotEmpty(permissionRelativeUrlTemplate)) {
                permissionRelativeUrlTemplate = permissionRelativeUrlTemplate.trim();
            }

            if (StringUtils.isNotEmpty(permissionRelativeUrlTemplate)) {
                // The permission path is expanded as a URI template too, so it may contain the
                // {identityDomainName} variable like the regional templates.
                String permissionUri = expandURITemplate(baseUrl + permissionRelativeUrlTemplate, identityDomainName);
                if (StringUtils.isNotEmpty(permissionUri)) {
                    sep = new ServiceInstanceEndPoint(permissionUri,
                                                      MYSERVICES_PERMISSION);
                    serviceEndPoints.add(sep);
                }
            }
        } catch (Exception ex) {
            // Only the message is logged. The list built so far is still returned, so callers can
            // receive fewer endpoints than are configured.
            s_logger.log(Level.SEVERE, "Failed to build My Services URLs due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return serviceEndPoints;
    }

    /**
     * Get the service end-point URL for My Services Home service
     *
     * @param identityDomainName The Identity Domain name. Cannot be null or empty
     * @param dataCenterId       The data center ID. Used when running in data center mode, in which case the end-point URL returned will point to this data center;
     *                           otherwise the URL will be retrieved from the central data source (default)
     * @return The {@link ServiceInstanceEndPoint} instance containing the end-point details
     */
    public static ServiceInstanceEndPoint getMyServicesHomeEndPoint(final String identityDomainName, final String dataCenterId) {
        final String methodName = "getMyServicesHomeEndPoint(final String, final String)";
        s_logger.entering(CLASS_NAME, methodName);

        ServiceInstanceEndPoint myServicesHomeEndpoint = null;
        try {
            // In data center mode, dataCenterId is passed on without a null check. A null or empty
            // ID makes getMyServicesHomeEndPointFromDC throw; the catch below logs that and the
            // method returns null.
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source (default)
                myServicesHomeEndpoint = getMyServicesHomeEndPointFromCentral(identityDomainName);
            } else {
                // Get services from specific data center
                myServicesHomeEndpoint = getMyServicesHomeEndPointFromDC(identityDomainName, dataCenterId);
            }
        }  catch (Exception ex) {
            // Also catches the empty-domain InvalidArgumentException from either helper, so a bad
            // name surfaces only as a SEVERE log line and a null result.
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesHomeEndpoint;
    }

    /**
     * Get the service end-point URL for My Services Home service
     *
     * @param iddom The {@link IdentityDomain} instance holding details about the identity domain and the data center operations are to be performed against
     *              Cannot be null.
     * @return The {@link ServiceInstanceEndPoint} instance containing the end-point details
     */
    public static ServiceInstanceEndPoint getMyServicesHomeEndPoint(final IdentityDomain iddom) {
        final String methodName = "getMyServicesHomeEndPoint(IdentityDomain)";
        s_logger.entering(CLASS_NAME, methodName);

        // Like the other IdentityDomain overloads, this check runs outside the try block and
        // propagates to the caller.
        if(iddom == null) {
            throw new InvalidArgumentException("Identity Domain object is null. You must provide a valid IdentityDomain object.");
        }
        ServiceInstanceEndPoint myServicesHomeEndpoint = null;
        try {
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source
                myServicesHomeEndpoint = getMyServicesHomeEndPointFromCentral(iddom.getName());
            } else {
                // Get services from specific data center
                if (iddom.getDataCenter() != null) {
                    myServicesHomeEndpoint = getMyServicesHomeEndPointFromDC(iddom.getName(), iddom.getDataCenter().getId());
                } else {
                    // Thrown inside the try block, so the catch below logs it at SEVERE and the
                    // method returns null instead of propagating it.
                    throw new InvalidArgumentException("The IdentityDomain provided does not contain valid data center information. Could not resolve Service EndPoint.");
                }
            }
        }  catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesHomeEndpoint;
    }

    /**
     * Resolves and caches the central base URL exactly as getMyServicesUrlsFromCentral does, under
     * the same key, then builds only the home endpoint. A base URL cached by either method serves
     * the other.
     */
    private static ServiceInstanceEndPoint getMyServicesHomeEndPointFromCentral(final String identityDomainName) {
        final String methodName = "getMyServicesHomeEndPointFromCentral";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }

        String key = identityDomainName;
        ServiceInstanceEndPoint myServicesHomeEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getIdmDomainMyServicesBaseURL(identityDomainName);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
               cacheEndPointBaseUrl(key, baseUrl);
               // Only the build step differs from the multi-endpoint path. A null here means the
               // home template is missing, blank or failed to expand, not that the base URL lookup
               // failed.
               myServicesHomeEndpoint = buildMyServicesHomeEndPointFromBase(baseUrl, identityDomainName);
            }
            else {
                s_logger.log(Level.FINE, "No IDM My Services Base URL configured for this environment.");
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services Home URL due to :" + ex.getMessage());
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesHomeEndpoint;
    }

    /**
     * Data center counterpart of getMyServicesHomeEndPointFromCentral. It uses the domain-plus-ID
     * key and getDataCenterBaseURL, and logs nothing when no base URL is found.
     */
    private static ServiceInstanceEndPoint getMyServicesHomeEndPointFromDC(final String identityDomainName, final String dataCenterId) {
        final String methodName = "getMyServicesHomeEndPointFromDC";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }
        if (StringUtils.isEmpty(dataCenterId)) {
            throw new InvalidArgumentException("Date Center identifier is empty. You must provide a valid Data Center ID.");
        }

        String key = identityDomainName + SEPARATOR + dataCenterId;
        ServiceInstanceEndPoint myServicesHomeEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getDataCenterBaseURL(dataCenterId);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
                cacheEndPointBaseUrl(key, baseUrl);
                myServicesHomeEndpoint = buildMyServicesHomeEndPointFromBase(baseUrl, identityDomainName);
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services Home URL due to :" + ex.getMessage());
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesHomeEndpoint;
    }

    /**
     * Reads only the home template from EnvironmentDetails. It returns null when
     * EnvironmentDetails is missing, when the trimmed template is empty, or when expansion fails.
     * It builds the same URL as the MYSERVICES_HOME entry in buildMyServicesEndPointsFromBase.
     */
    private static ServiceInstanceEndPoint buildMyServicesHomeEndPointFromBase(String baseUrl, String identityDomainName) {
        final String methodName = "buildMyServicesHomeEndPointFromBase";
        s_logger.entering(CLASS_NAME, methodName);

        ServiceInstanceEndPoint myServicesHomeEndpoint = null;

      try {
          String homeRelativeUrlTemplate = null;

          // Set My Services Home URL Template
          EnvironmentDetails tasEnvironmentDetails = ConfigurationFactory.getSite().getEnvironmentDetails();
          if (tasEnvironmentDetails != null) {
              homeRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesHomeRelativeURLTemplate();
          }

          // The trim comes before the emptiness test, so a template of spaces is treated as
          // missing rather than as an empty suffix.
          if (homeRelativeUrlTemplate != null) {
              homeRelativeUrlTemplate = homeRelativeUrlTemplate.trim();
          }

          if ((homeRelativeUrlTemplate != null) && !homeRelativeUrlTemplate.isEmpty()) {
              String home = expandURITemplate(baseUrl + homeRelativeUrlTemplate, identityDomainName);

              if (home != null) {
                  s_logger.fine("My Services Home EndPoint URL=" + home);
                  myServicesHomeEndpoint = new ServiceInstanceEndPoint(home, MYSERVICES_HOME);
              }
          }
      } catch (Exception ex) {
          s_logger.log(Level.SEVERE, "Failed to build My Services Home URL due to: " + ex.getMessage());
      }

      s_logger.exiting(CLASS_NAME, methodName);
      return myServicesHomeEndpoint;
    }

    /**
     * Get the service end-point URL for My Services CloudHome service
     *
     * @param iddom The {@link IdentityDomain} instance holding details about the identity domain and the data center operations are to be performed against
     *              Cannot be null.
     * @return The {@link ServiceInstanceEndPoint} instance containing the end-point details
     */
    public static ServiceInstanceEndPoint getMyServicesCloudHomeEndPoint(final IdentityDomain iddom) {
        final String methodName = "getMyServicesCloudHomeEndPoint(IdentityDomain)";
        s_logger.entering(CLASS_NAME, methodName);

        if(iddom == null) {
            throw new InvalidArgumentException("Identity Domain object is null. You must provide a valid IdentityDomain object.");
        }
        ServiceInstanceEndPoint myServicesCloudHomeEndpoint = null;
        try {
            // Cloud Home has only this IdentityDomain overload. Its mode switch, null handling and
            // data center handling match getMyServicesHomeEndPoint(IdentityDomain).
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source
                myServicesCloudHomeEndpoint = getMyServicesCloudHomeEndPointFromCentral(iddom.getName());
            } else {
                // Get services from specific data center
                if (iddom.getDataCenter() != null) {
                    myServicesCloudHomeEndpoint = getMyServicesCloudHomeEndPointFromDC(iddom.getName(), iddom.getDataCenter().getId());
                } else {
                    // Caught by the try block's own catch below, giving a SEVERE log line and a
                    // null return.
                    throw new InvalidArgumentException("The IdentityDomain provided does not contain valid data center information. Could not resolve Service EndPoint.");
                }
            }
        } catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services (Cloud Home) URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesCloudHomeEndpoint;
    }

    /**
     * Same resolution and caching as the other FromCentral helpers, under the bare domain name
     * key. Only the final build step differs.
     */
    private static ServiceInstanceEndPoint getMyServicesCloudHomeEndPointFromCentral(final String identityDomainName) {
        final String methodName = "getMyServicesCloudHomeEndPointFromCentral";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }

        String key = identityDomainName;
        ServiceInstanceEndPoint myServicesCloudHomeEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getIdmDomainMyServicesBaseURL(identityDomainName);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
               cacheEndPointBaseUrl(key, baseUrl);
               myServicesCloudHomeEndpoint = buildMyServicesCloudHomeEndPointFromBase(baseUrl, identityDomainName);
            }
            else {
                s_logger.log(Level.FINE, "No IDM My Services Base URL configured for this environment.");
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services (Cloud Home) URL due to :" + ex.getMessage());
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesCloudHomeEndpoint;
    }

    /**
     * Uses the domain-plus-ID key shared with the other FromDC helpers. Empty arguments throw
     * before the try block and are caught by getMyServicesCloudHomeEndPoint.
     */
    private static ServiceInstanceEndPoint getMyServicesCloudHomeEndPointFromDC(final String identityDomainName, final String dataCenterId) {
        final String methodName = "getMyServicesCloudHomeEndPointFromDC";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }
        if (StringUtils.isEmpty(dataCenterId)) {
            throw new InvalidArgumentException("Date Center identifier is empty. You must provide a valid Data Center ID.");
        }

        String key = identityDomainName + SEPARATOR + dataCenterId;
        ServiceInstanceEndPoint myServicesCloudHomeEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getDataCenterBaseURL(dataCenterId);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
                cacheEndPointBaseUrl(key, baseUrl);
                myServicesCloudHomeEndpoint = buildMyServicesCloudHomeEndPointFromBase(baseUrl, identityDomainName);
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services (Cloud Home) URL due to :" + ex.getMessage());
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesCloudHomeEndpoint;
    }

    /**
     * Mirrors buildMyServicesHomeEndPointFromBase, using the cloud home template and
     * MYSERVICES_CLOUDHOME. It returns null when the template is absent, blank after trimming, or
     * fails to expand.
     */
    private static ServiceInstanceEndPoint buildMyServicesCloudHomeEndPointFromBase(String baseUrl, String identityDomainName) {
        final String methodName = "buildMyServicesCloudHomeEndPointFromBase";
        s_logger.entering(CLASS_NAME, methodName);

        ServiceInstanceEndPoint myServicesCloudHomeEndpoint = null;

      try {
          String cloudHomeRelativeUrlTemplate = null;

          // Set My Services Cloud Home URL Template
          EnvironmentDetails tasEnvironmentDetails = ConfigurationFactory.getSite().getEnvironmentDetails();
          if (tasEnvironmentDetails != null) {
              cloudHomeRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesCloudHomeRelativeURLTemplate();
          }

          if ((cloudHomeRelativeUrlTemplate != null)) {
              cloudHomeRelativeUrlTemplate = cloudHomeRelativeUrlTemplate.trim();
          }

          if ((cloudHomeRelativeUrlTemplate != null) && !cloudHomeRelativeUrlTemplate.isEmpty()) {
              String cloudHome = expandURITemplate(baseUrl + cloudHomeRelativeUrlTemplate, identityDomainName);

              if (cloudHome != null) {
                  myServicesCloudHomeEndpoint = new ServiceInstanceEndPoint(cloudHome, MYSERVICES_CLOUDHOME);
              }
          }
      } catch (Exception ex) {
          s_logger.log(Level.SEVERE, "Failed to build My Services (Cloud Home) URL due to: " + ex.getMessage());
      }

      s_logger.exiting(CLASS_NAME, methodName);
      return myServicesCloudHomeEndpoint;
    }

    /**
     * Get the service end-point URL for My Services Service Details service
     *
     * @param identityDomainName The Identity Domain name. Cannot be null or empty
     * @param dataCenterId       The data center ID. Used when running in data center mode, in which case the end-point URL returned will point to this data center;
     *                           otherwise the URL will be retrieved from the central data source (default)
     * @param serviceType       The service type
     * @return The {@link ServiceInstanceEndPoint} instance containing the end-point details
     */
    public static ServiceInstanceEndPoint getMyServicesServiceDetailsEndPoint(final String identityDomainName, final String dataCenterId, final String serviceType) {
        final String methodName = "getMyServicesServiceDetailsEndPoint(final String, final String, final String)";
        s_logger.entering(CLASS_NAME, methodName);

        ServiceInstanceEndPoint myServicesServiceDetailsEndpoint = null;
        try {
            // serviceType is not checked here. A null or empty type only matters later, when
            // buildMyServicesDetailsEndPointFromBase returns null for it; that happens after the
            // base URL has already been resolved and cached.
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source (default)
                myServicesServiceDetailsEndpoint = getMyServicesServiceDetailsEndPointFromCentral(identityDomainName, serviceType);
            } else {
                // Get services from specific data center
                if (dataCenterId != null) {
                    myServicesServiceDetailsEndpoint = getMyServicesServiceDetailsEndPointFromDC(identityDomainName, dataCenterId, serviceType);
                } else {
                    // As in getMyServicesUrls(String, String), a null ID in data center mode only
                    // warns and returns null. An empty ID reaches the helper and throws there.
                    s_logger.warning("A valid Data Center Identifier needs to be specified. Could not resolve Service EndPoint.");
                }
            }
        }  catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Service Details URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesServiceDetailsEndpoint;
    }

    /**
     * Get the service end-point URL for My Services Service Details service
     *
     * @param iddom The {@link IdentityDomain} instance holding details about the identity domain and the data center operations are to be performed against
     *              Cannot be null.
     * @param serviceType The service type
     * @return The {@link ServiceInstanceEndPoint} instance containing the end-point details
     */
    public static ServiceInstanceEndPoint getMyServicesServiceDetailsEndPoint(final IdentityDomain iddom, final String serviceType) {
        final String methodName = "getMyServicesServiceDetailsEndPoint(IdentityDomain, final String)";
        s_logger.entering(CLASS_NAME, methodName);

        if(iddom == null) {
            throw new InvalidArgumentException("Identity Domain object is null. You must provide a valid IdentityDomain object.");
        }
        ServiceInstanceEndPoint myServicesServiceDetailsEndpoint = null;
        try {
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source
                myServicesServiceDetailsEndpoint = getMyServicesServiceDetailsEndPointFromCentral(iddom.getName(), serviceType);
            } else {
                // Get services from specific data center
                if (iddom.getDataCenter() != null) {
                    myServicesServiceDetailsEndpoint = getMyServicesServiceDetailsEndPointFromDC(iddom.getName(), iddom.getDataCenter().getId(), serviceType);
                } else {
                    // Caught below like every other failure in the try block, so a domain without
                    // a data center yields null and a SEVERE log line.
                    throw new InvalidArgumentException("The IdentityDomain provided does not contain valid data center information. Could not resolve Service EndPoint.");
                }
            }
        }  catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Service Details URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesServiceDetailsEndpoint;
    }

    /**
     * serviceType is carried through only to the build step and is not part of the cache key. One
     * cached base URL therefore serves every service type for the domain.
     */
    private static ServiceInstanceEndPoint getMyServicesServiceDetailsEndPointFromCentral(final String identityDomainName, final String serviceType) {
        final String methodName = "getMyServicesServiceDetailsEndPointFromCentral";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }

        String key = identityDomainName;
        ServiceInstanceEndPoint myServicesServiceDetailsEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getIdmDomainMyServicesBaseURL(identityDomainName);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
               cacheEndPointBaseUrl(key, baseUrl);
               myServicesServiceDetailsEndpoint = buildMyServicesDetailsEndPointFromBase(baseUrl, identityDomainName, serviceType);
            }
            else {
                s_logger.log(Level.FINE, "No IDM My Services Base URL configured for this environment.");
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Service Details URL due to :" + ex.getMessage());
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesServiceDetailsEndpoint;
    }

    /**
     * Same caching as the other data center helpers. The cache key ignores serviceType, and the
     * empty-argument checks throw before the try block.
     */
    private static ServiceInstanceEndPoint getMyServicesServiceDetailsEndPointFromDC(final String identityDomainName, final String dataCenterId, final String serviceType) {
        final String methodName = "getMyServicesServiceDetailsEndPointFromDC";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }
        if (StringUtils.isEmpty(dataCenterId)) {
            throw new InvalidArgumentException("Date Center identifier is empty. You must provide a valid Data Center ID.");
        }

        String key = identityDomainName + SEPARATOR + dataCenterId;
        ServiceInstanceEndPoint myServicesServiceDetailsEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getDataCenterBaseURL(dataCenterId);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
                cacheEndPointBaseUrl(key, baseUrl);
                myServicesServiceDetailsEndpoint = buildMyServicesDetailsEndPointFromBase(baseUrl, identityDomainName,  serviceType);
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Service Details due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesServiceDetailsEndpoint;
    }

    /**
     * Builds the endpoint named SERVICEDETAILS, not MYSERVICES_SERVICEDETAILS, from the regional
     * service details template, binding both the domain and the service type. It needs a non-blank
     * template and a non-empty serviceType; otherwise, or when expansion fails, it returns null.
     */
    private static ServiceInstanceEndPoint buildMyServicesDetailsEndPointFromBase(String baseUrl, String identityDomainName, String serviceType) {
        final String methodName = "buildMyServicesDetailsEndPointFromBase";
        s_logger.entering(CLASS_NAME, methodName);

        ServiceInstanceEndPoint serviceDetailsEndPoint = null;

      try {
          String svcDetailsRelativeUrlTemplate = null;

          // Set My Services Service Details URL Template
          EnvironmentDetails tasEnvironmentDetails = ConfigurationFactory.getSite().getEnvironmentDetails();
          if (tasEnvironmentDetails != null) {
              svcDetailsRelativeUrlTemplate = tasEnvironmentDetails.getRegionalMyServicesServiceDetailsRelativeURLTemplate();
          }

          if ((svcDetailsRelativeUrlTemplate != null)) {
              svcDetailsRelativeUrlTemplate = svcDetailsRelativeUrlTemplate.trim();
          }

          // The template is tested after trimming, but serviceType is tested as given, so only a
          // null or zero-length type is refused here.
          if ((svcDetailsRelativeUrlTemplate != null) && !svcDetailsRelativeUrlTemplate.isEmpty() &&
                (serviceType != null) && !serviceType.isEmpty()) {
              // For example, the template "/d/{identityDomainName}/{serviceType}" with domain
              // "acme" and type "db" expands to the base URL followed by "/d/acme/db".
              String serviceDetails = expandURITemplate(baseUrl + svcDetailsRelativeUrlTemplate, identityDomainName, serviceType);

              if (serviceDetails != null) {
            	  serviceDetailsEndPoint = new ServiceInstanceEndPoint(serviceDetails, SERVICEDETAILS);
              }
          }
      } catch (Exception ex) {
          s_logger.log(Level.SEVERE, "Failed to build My Service Details URL due to: " + ex.getMessage());
      }

      s_logger.exiting(CLASS_NAME, methodName);
      return serviceDetailsEndPoint;
    }

    /**
     * Get the service end-point URL for My Services Permission service
     *
     * @param identityDomainName The Identity Domain name. Cannot be null or empty
     * @param dataCenterId       The data center ID. Used when running in data center mode, in which case the end-point URL returned will point to this data center;
     *                           otherwise the URL will be retrieved from the central data source (default)
     * @return The {@link ServiceInstanceEndPoint} instance containing the end-point details
     */
    public static ServiceInstanceEndPoint getMyServicesPermissionEndPoint(final String identityDomainName, final String dataCenterId) {
        final String methodName = "getMyServicesPermissionEndPoint(final String, final String, final String)";
        s_logger.entering(CLASS_NAME, methodName);

        ServiceInstanceEndPoint myServicesImpersonationEndpoint = null;
        try {
            // Same dispatch as getMyServicesUrls(String, String): central mode ignores
            // dataCenterId, and data center mode needs a non-null ID or it only logs a warning and
            // returns null.
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source (default)
                myServicesImpersonationEndpoint = getMyServicesPermissionEndPointFromCentral(identityDomainName);
            } else {
                // Get services from specific data center
                if (dataCenterId != null) {
                    // An empty but non-null ID reaches getMyServicesPermissionEndPointFromDC,
                    // whose InvalidArgumentException is caught below.
                    myServicesImpersonationEndpoint = getMyServicesPermissionEndPointFromDC(identityDomainName, dataCenterId);
                } else {
                    s_logger.warning("A valid Data Center Identifier needs to be specified. Could not resolve Service EndPoint.");
                }
            }
        }  catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Permission URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesImpersonationEndpoint;
    }

    /**
     * Get the service end-point URL for My Services Permission service
     *
     * @param iddom The {@link IdentityDomain} instance holding details about the identity domain and the data center operations are to be performed against
     *              Cannot be null.
     * @return The {@link ServiceInstanceEndPoint} instance containing the end-point details
     */
    public static ServiceInstanceEndPoint getMyServicesPermissionEndPoint(final IdentityDomain iddom) {
        final String methodName = "getMyServicesPermissionEndPoint(IdentityDomain)";
        s_logger.entering(CLASS_NAME, methodName);

        if(iddom == null) {
            throw new InvalidArgumentException("Identity Domain object is null. You must provide a valid IdentityDomain object.");
        }
        ServiceInstanceEndPoint myServicesImpersonationEndpoint = null;
        try {
            if (RestUserContext.getInstance().getTraMode() != RestUserContext.TraMode.DATACENTER) {
                // Get services from central data source
                myServicesImpersonationEndpoint = getMyServicesPermissionEndPointFromCentral(iddom.getName());
            } else {
                // Get services from specific data center
                if (iddom.getDataCenter() != null) {
                    myServicesImpersonationEndpoint = getMyServicesPermissionEndPointFromDC(iddom.getName(), iddom.getDataCenter().getId());
                } else {
                    // Thrown inside the try block and caught below, so the caller gets null rather
                    // than this exception.
                    throw new InvalidArgumentException("The IdentityDomain provided does not contain valid data center information. Could not resolve Service EndPoint.");
                }
            }
        }  catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Permission URL due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesImpersonationEndpoint;
    }

    /**
     * Shares the central cache key with the other FromCentral helpers. Only the final build step,
     * which reads the permission path, differs.
     */
    private static ServiceInstanceEndPoint getMyServicesPermissionEndPointFromCentral(final String identityDomainName) {
        final String methodName = "getMyServicesPermissionEndPointFromCentral";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }

        String key = identityDomainName;
        ServiceInstanceEndPoint myServicesImpersonationEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getIdmDomainMyServicesBaseURL(identityDomainName);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
               cacheEndPointBaseUrl(key, baseUrl);
               myServicesImpersonationEndpoint = buildMyServicesPermissionEndPointFromBase(baseUrl, identityDomainName);
            }
            else {
                s_logger.log(Level.FINE, "No IDM My Services Base URL configured for this environment.");
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Permission URL due to :" + ex.getMessage());
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesImpersonationEndpoint;
    }

    /**
     * Same resolution order as the other data center helpers: cache first, then
     * getDataCenterBaseURL, then store and build.
     */
    private static ServiceInstanceEndPoint getMyServicesPermissionEndPointFromDC(final String identityDomainName, final String dataCenterId) {
        final String methodName = "getMyServicesPermissionEndPointFromDC";
        s_logger.entering(CLASS_NAME, methodName);

        if (StringUtils.isEmpty(identityDomainName)) {
            throw new InvalidArgumentException("Identity Domain name is empty. You must provide a valid IdentityDomain name.");
        }
        if (StringUtils.isEmpty(dataCenterId)) {
            throw new InvalidArgumentException("Date Center identifier is empty. You must provide a valid Data Center ID.");
        }

        String key = identityDomainName + SEPARATOR + dataCenterId;
        ServiceInstanceEndPoint myServicesImpersonationEndpoint = null;

        try {
            String baseUrl = getCachedEndPointBaseUrl(key);

            if (StringUtils.isEmpty(baseUrl)) {
                baseUrl = getDataCenterBaseURL(dataCenterId);
            }
            if (StringUtils.isNotEmpty(baseUrl)) {
                cacheEndPointBaseUrl(key, baseUrl);
                myServicesImpersonationEndpoint = buildMyServicesPermissionEndPointFromBase(baseUrl, identityDomainName);
            }
        } catch(Exception ex) {
            s_logger.log(Level.SEVERE, "Failed to retrieve My Services - Permission due to :" + ex.getMessage());
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return myServicesImpersonationEndpoint;
    }

    /**
     * Unlike the regional templates, the permission path is read from DataUtils configuration, not
     * EnvironmentDetails. It is therefore built here even when EnvironmentDetails is absent, while
     * the multi-endpoint builder skips it in that case. A blank path or a failed expansion gives
     * null.
     */
    private static ServiceInstanceEndPoint buildMyServicesPermissionEndPointFromBase(String baseUrl, String identityDomainName) {
        final String methodName = "buildMyServicesPermissionEndPointFromBase";
        s_logger.entering(CLASS_NAME, methodName);

        ServiceInstanceEndPoint myServicesImpersonationEndpoint = null;

      try {
            String myServicesPermissionRelativeUrl = DataUtils.getConfig().getServiceAdminPermissionRelativeURL();
            if (StringUtils.isNotEmpty(myServicesPermissionRelativeUrl)) {
                myServicesPermissionRelativeUrl = myServicesPermissionRelativeUrl.trim();
            }

          // The second test runs on the trimmed path, so a path of only spaces is treated as
          // missing.
          if (StringUtils.isNotEmpty(myServicesPermissionRelativeUrl)) {
              String impersonationUri = expandURITemplate(baseUrl + myServicesPermissionRelativeUrl, identityDomainName);
              // Both null and empty expansions are refused here, matching the permission entry in
              // buildMyServicesEndPointsFromBase.
              if (StringUtils.isNotEmpty(impersonationUri)) {
                  myServicesImpersonationEndpoint = new ServiceInstanceEndPoint(impersonationUri, MYSERVICES_PERMISSION);
              }
          }
      } catch (Exception ex) {
          s_logger.log(Level.SEVERE, "Failed to build My Service Permission URL due to: " + ex.getMessage());
      }
      s_logger.exiting(CLASS_NAME, methodName);
      return myServicesImpersonationEndpoint;
    }

    /**
     * Fetches the data center base url from TAS API
     *
     * @param dcId the data center identifier
     * @return the base URL of the data center, or null if it could not be resolved
     */
    private static String getDataCenterBaseURL(String dcId) {
        final String methodName = "getDataCenterBaseURL(String)";
        s_logger.entering(CLASS_NAME, methodName);

        String dcBaseURL = null;
        try {
            // A null DataCenter leaves the result null. Any exception from the lookup is logged
            // below and also gives null, so this method never throws to its callers.
            DataCenter currentDataCenter = DataCenterManager.getDataCenter(dcId);
            if (currentDataCenter != null) {
                String dcURL = null;
                dcURL = currentDataCenter.getDcUrl();
                // A null dcUrl leaves the result null; an unparsable one makes fetchBaseURL return
                // null.
                if (dcURL != null) {
                    // not using the path of dcUrl
                    dcBaseURL = fetchBaseURL(dcURL);
                }
            }
        } catch (Exception e) {
            s_logger.severe("Failed to fetch DataCenter using TAS API; due to : " + e.getMessage());
        }

        // Blank results are normalized to null, so callers can test with a single isNotEmpty and
        // never cache an empty base.
        if (dcBaseURL != null) {
            dcBaseURL = dcBaseURL.trim();
            if (dcBaseURL.isEmpty()) {
                dcBaseURL = null;
            }
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return dcBaseURL;
    }

    /**
     * Gets the IDM REST connection for identity domain name {@code iddomName} from the IDM lookup facade
     * for Cache and returns My Services base URL for identity domain name {@code iddomName}
     *
     * @param iddomName the identity domain name
     * @return the My Services base URL, or null if it could not be resolved
     */
    private static String getIdmDomainMyServicesBaseURL(String iddomName) {
        final String methodName = "getIdmDomainMyServicesBaseURL";
        s_logger.entering(CLASS_NAME, methodName);
        String idmDomainMyServicesBaseURL = null;

        try {
            IdmRestConnection idmRESTConnection = null;
            // The facade call yields an IdmRestConnection for the domain. A null connection is
            // logged at FINE and gives null. Otherwise the connection's My Services base URL is
            // reduced to scheme, host and port.
            idmRESTConnection = IdmLookupFactory.getIdmLookupFacadeImplForCache().getMyServicesBaseUrlFromDomainName(iddomName);

            if (idmRESTConnection != null) {
                idmDomainMyServicesBaseURL = idmRESTConnection.getMyservicesBaseUrl();
                // An empty URL is returned unchanged as an empty string. Callers treat that the
                // same as null and do not cache it.
                if (StringUtils.isNotEmpty(idmDomainMyServicesBaseURL)) {
                    idmDomainMyServicesBaseURL = fetchBaseURL(idmDomainMyServicesBaseURL);
                }
            } else {
                s_logger.fine("No IDM Rest connection details found for domain " + iddomName);
            }
        } catch (IdmLookupException e) {
            // Only lookup failures are caught here, logged at WARNING with their stack trace.
            // Other runtime exceptions reach the calling FromCentral helper's catch.
            s_logger.log(Level.WARNING, "Failed to get My Services base URL from Idm Cache.",
                e);
        }

        s_logger.exiting(CLASS_NAME, methodName);
        return idmDomainMyServicesBaseURL;
    }

    /**
     * Expands with only the domain bound; the service type and instance name are passed as null.
     */
    private static String expandURITemplate(String urlTemplate, String identityDomainName) {
        return expandURITemplate(urlTemplate, identityDomainName, null);
    }

    /**
     * Adds a null instance name and delegates to the four-argument form, which does the actual
     * work.
     */
    private static String expandURITemplate(String urlTemplate, String identityDomainName, String serviceType) {
        return expandURITemplate(urlTemplate, identityDomainName, serviceType, null);
    }

    /**
     * Binds the three template variables and expands the template with the RFC 6570 URI Template
     * library. A malformed template or a failed expansion is logged at SEVERE with its stack trace
     * printed and gives null. Other runtime exceptions are not caught here and go to the calling
     * builder's catch.
     */
    private static String expandURITemplate(String urlTemplate, String identityDomainName, String serviceType, String serviceInstanceName) {
        final String methodName = "expandURITemplate";
        s_logger.entering(CLASS_NAME, methodName);

        String uri = null;
        try {
            UriTemplate template = UriTemplate.fromTemplate(urlTemplate);
            // An empty service type is turned into null, so an empty type is bound the same way as
            // an absent one.
            if ( (serviceType != null) && serviceType.isEmpty()) {
                serviceType = null;
            }
            // Binding a variable the template never mentions leaves the result unchanged, which
            // lets one call serve every template kind.
            template.set(IDENTITY_DOMAIN, identityDomainName).set(SERVICE_TYPE, serviceType).set(SERVICE_INSTANCE_NAME, serviceInstanceName);
            uri = template.expand();
        } catch (MalformedUriTemplateException mute) {
            s_logger.log(Level.SEVERE, "Failed to expand URI Template {" + urlTemplate + " } due to it's malformed format as per RFC 6570");
            mute.printStackTrace();
        } catch (VariableExpansionException vee) {
            s_logger.log(Level.SEVERE, "Failed to expand URI Template { " + urlTemplate + " }due to incorrect variable names in the URL");
            vee.printStackTrace();
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return uri;
    }

    /**
     * Reduces a full URL to scheme, host and any explicit port, dropping path, query and user
     * info. For example, scheme https, host h, port 8443 and path /a/b become https + "://" + h +
     * ":8443". A string the URL class cannot parse is logged and gives null.
     */
    private static String fetchBaseURL(String dcURL) {
        final String methodName = "fetchBaseURL";
        s_logger.entering(CLASS_NAME, methodName);

        String finalBaseURL = null;
        try {
            String baseURL = "";
            // java.net.URL throws MalformedURLException for an unknown protocol or a malformed
            // string. The catch below handles it and the result stays null.
            URL url = new URL(dcURL);

            if (url.getProtocol() != null) {
                baseURL = url.getProtocol() + "://";
            }

            // getPort() returns -1 when the URL names no port, so an implicit default port stays
            // implicit. An explicitly written ":443" is kept, while no port is added when none was
            // written.
            if(url.getPort()!=-1)
            {
                baseURL = baseURL + url.getHost() + ":" + url.getPort();
            }
            else
            {
                baseURL = baseURL + url.getHost();
            }

            finalBaseURL = baseURL;
        } catch (Exception e) {
            e.printStackTrace();
            s_logger.log(Level.SEVERE, "Failed to derive BASE URL from URL: " + dcURL + " due to: " + e.getMessage());
        }
        // Blank results collapse to null, matching the normalization in getDataCenterBaseURL.
        if (finalBaseURL != null) {
            finalBaseURL = finalBaseURL.trim();
            if (finalBaseURL.isEmpty()) {
                finalBaseURL = null;
            }
        }
        s_logger.exiting(CLASS_NAME, methodName);
        return finalBaseURL;
    }

    /**
     * An empty key skips the lookup and returns null. The lock pairs with cacheEndPointBaseUrl. A
     * miss and the put that follows are separately locked steps, so concurrent callers can each
     * resolve the base URL, and the later put replaces the earlier one.
     */
    private static String getCachedEndPointBaseUrl(String key) {
        String baseUrl = null;
        if (StringUtils.isNotEmpty(key)) {
            synchronized(endPointUrlCache) {
                baseUrl = endPointUrlCache.get(key);
            }
        }
        return baseUrl;
    }

    /**
     * Skips empty keys and empty values, so a blank base URL is never stored and the next call
     * asks the source again.
     */
    private static void cacheEndPointBaseUrl(String key, String baseUrl) {
        if (StringUtils.isNotEmpty(baseUrl) && StringUtils.isNotEmpty(key)) {
            synchronized(endPointUrlCache) {
                endPointUrlCache.put(key, baseUrl);
            }
        }
    }

}
