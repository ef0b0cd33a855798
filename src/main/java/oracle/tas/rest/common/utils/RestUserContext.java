/*
 * Keeps per-request user state for the REST layer (caller principal, roles, identity domain,
 * customer zone, languages and diagnostic log lines) in a per-thread Context that is reached
 * through a shared instance and created on first use by init. Getters for admin-related data first
 * run discovery, which happens once per context. Discovery picks a mode from the current links
 * response filter and the domain and zone, resolves domain ids under a temporary operator context,
 * then reads roles from the IDM cache. When that lookup throws, or when zone domains come back
 * without roles, it reads the TAS tables through DAOs instead. Finished discovery results are
 * stored as shallow copies in a bounded, time-limited soft cache keyed by app id, user, domain and
 * zone, so later requests with the same key reuse them. doAsOps swaps an operator context onto the
 * thread and restores the caller's context in a finally block.
 */
package oracle.tas.rest.common.utils;

import java.security.Principal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.Id;
import oracle.tas.config.ConfigurationFactory;
import oracle.tas.idm.IdmLookupFacade;
import oracle.tas.idm.IdmLookupMode;
import oracle.tas.idm.IdmRole;
import oracle.tas.idm.IdmUserRolesResultSet;
import oracle.tas.idm.impl.IdmLookupFactory;
import oracle.tas.notification.recipient.NotificationContact;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.exceptions.AccessDeniedException;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.filters.LinksResponseFilter;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.dao.CreditEntitlementServiceInstanceFilter;
import oracle.tas.rest.dao.CreditServiceInstanceFilter;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.IdentityDomainFilter;
import oracle.tas.rest.dao.SubscriptionFilter;
import oracle.tas.rest.filters.DataCenterLinksResponseFilter;
import oracle.tas.rest.model.Admin;
import oracle.tas.rest.model.Admins;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditEntitlementServiceInstances;
import oracle.tas.rest.model.CreditServiceInstance;
import oracle.tas.rest.model.CreditServiceInstances;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.IdentityDomains;
import oracle.tas.rest.model.Role;
import oracle.tas.rest.model.Subscription;
import oracle.tas.rest.model.Subscriptions;

import org.springframework.util.StringUtils;

/**
 * Per-request data lives only in the thread local, so the instance fields hold just that thread
 * local and the discovery cache shared by all threads. getInstance returns a shared instance, but
 * the constructor is public, and each new instance gets its own thread local and cache.
 */
@SuppressWarnings("nls")
public class RestUserContext
{
    /**
     * The mode is computed by getTraMode and decides which discovery path runs. DATACENTER applies
     * when the current links filter is a data-center filter. Otherwise the mode is CENTRAL without
     * an identity domain name, GLOBAL with a name but no customer zone, and UNIVERSAL with both.
     */
    public enum TraMode {
        DATACENTER,
        CENTRAL,
        GLOBAL,
        UNIVERSAL
    }

    private static Logger s_logger = Logger.getLogger(RestUserContext.class.getName());

    /**
     * When the identity domain name equals this value, discovery is skipped entirely. The admin
     * getters then return whatever the context already holds, which is null unless a setter filled
     * it.
     */
    public static final String UNKNOWN_DOMAIN = ".unknown";

    /**
     * Created when the class loads, so the constructor's configuration reads through
     * DataUtils.getConfig happen at that point.
     */
    private static RestUserContext s_instance = new RestUserContext();

    /**
     * Holds one Context per thread. A pooled thread keeps its Context across requests until reset
     * clears it, so request entry code must call reset or the next request sees the previous
     * user's state.
     */
    private ThreadLocal<Context> context;

    /**
     * Shared by all threads, and every access to it in this class synchronizes on the map itself.
     * Values are shallow copies of contexts that finished discovery, keyed by Context.getKey.
     */
    private SoftHashMap<String, Context> contextCache;

    public static RestUserContext getInstance () {
        return s_instance;
    }

    public RestUserContext()
    {
        context = new ThreadLocal<Context>();
        // The cache size limit and the entry lifetime in seconds both come from the REST
        // configuration bean, and the last argument names the cache.
        contextCache =
            new SoftHashMap<String, Context>
            (DataUtils.getConfig().getRestUserContextCacheMaxEntries(),
             DataUtils.getConfig().getRestUserContextCacheTimeOutInSec(),
             "tasrestcontext");
    }

    /**
     * Drops this thread's context. The next init then builds a fresh Context with a new request
     * start time and no discovered data.
     */
    public synchronized void reset() {
        this.context.set(null);
    }

    /**
     * Every accessor goes through this method, so a getter called on a thread with no context gets
     * a new empty Context rather than null. The synchronized modifier locks the shared instance,
     * but the thread local already isolates threads.
     */
    public synchronized Context init() {
        Context c = context.get();
        if ( c == null ) {
            c = new Context();
            context.set(c);
        }
        return c;
    }

    public void setCurrentUser(Principal p) {
        init().currentUser = p;
    }

    /**
     * Restarts the clock that getRequestElapsedMillis and the timestamps in diagnostic log lines
     * measure from.
     */
    public void resetRequestStart() {
    	init().requestStart = System.currentTimeMillis();
    }
    
    /**
     * Throws AccessDeniedException when no principal was set. Use getCurrentUserNoThrow where an
     * anonymous caller is acceptable.
     */
    public Principal getCurrentUser() throws AccessDeniedException {
        Principal p = init().currentUser;
        if(p == null) {
            throw new AccessDeniedException ("Impersonated user must be specified");
        }
        return p;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * hasRole and getUserRoles.
     */
    public void setUserRoles(RestUserRole userRoles[]) {
        init().userRoles = userRoles;
    }

    /**
     * Compares with ==, so a match requires the exact same role object. A null role array, or one
     * that was never set, gives false.
     */
    public boolean hasRole(RestUserRole rr) {
        RestUserRole[] userRoles = init().userRoles;
        if (userRoles != null) {
            for (RestUserRole r : userRoles) {
                if (r == rr) return true;
            }
        }
        return false;
    }

    public RestUserRole[] getUserRoles() {
        return init().userRoles;
    }

    public String getUserRolesString() {
        return getUserRolesString(init().userRoles);
    }

    /**
     * Builds a string with commas on both sides of every name. For example, roles A and B give
     * ",A,B," and null or empty input gives ",", so a search for ",A," cannot hit a longer name
     * that merely contains A.
     */
    public static String getUserRolesString (RestUserRole[] userRoles) {
        StringBuilder sb = new StringBuilder();
        sb.append(",");
        if (userRoles != null) {
            for (RestUserRole r : userRoles) {
                sb.append(r.name() + ",");
            }
        }
        return sb.toString();
    }

    public Principal getCurrentUserNoThrow() {
        return init().currentUser;
    }

    public void setCurrentIdentityDomainName(String idDom) {
        init().identityDomainName = idDom;
    }

    /**
     * Throws AccessDeniedException when no domain name was set. Discovery is also skipped while
     * the name is null.
     */
    public String getCurrentIdentityDomainName() throws AccessDeniedException {
        String idDom = init().identityDomainName;
        if(idDom == null) {
            throw new AccessDeniedException ("IdentityDomain must be specified");
        }
        return idDom;
    }

    public String getCurrentIdentityDomainNameNoThrow() {
        return init().identityDomainName;
    }

    /**
     * Runs discovery first, because the id is filled only when discovery resolves the domain name.
     * The result is null when discovery is skipped for lack of a user or name, or for the
     * unknown-domain marker.
     */
    public String getCurrentIdentityDomainIdNoThrow() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return ctx.identityDomainId;
    }

    /**
     * Filled during domain resolution in discovery, and null when the resolved domain has no
     * credit account.
     */
    public String getCurrentCreditAccountIdNoThrow() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return ctx.identityDomainCreditAccountId;
    }

    /**
     * Kept apart from the login identity domain. Discovery uses it only in its summary log
     * message.
     */
    public void setCurrentResourceIdentityDomain(String resIdDom) {
        init().resourceIdentityDomain = resIdDom;
    }

    public String getCurrentResourceIdentityDomain() throws AccessDeniedException {
        String resIdDom = init().resourceIdentityDomain;
        if(resIdDom == null) {
            throw new AccessDeniedException ("ResourceIdentityDomain must be specified");
        }
        return resIdDom;
    }

    public String getCurrentResourceIdentityDomainNoThrow() {
        return init().resourceIdentityDomain;
    }

    public void setAcceptLanguages (List<Locale> languages)
    {
        // A null or empty list leaves any earlier value in place instead of clearing it.
        if (languages != null && languages.size () > 0) {
            // Expand the accept-language list into discrete locales with their fallbacks, keeping the order.
            init().acceptLanguages = LanguageHelper.PreprocessLanguagesForFallbacks (languages);
        }
    }

    /**
     * Null until setAcceptLanguages is called with a non-empty list.
     */
    public Collection<Locale> getAcceptLanguagesLocaleNoThrow ()
    {
        return init().acceptLanguages;
    }

    public void setContentLanguage (String contentLanguage)
    {
        init().contentLanguage = contentLanguage;
    }

    public String getContentLanguage ()
    {
        return init().contentLanguage;
    }

    public void setMethod(String method)
    {
        init().method = method;
    }

    public String getMethod()
    {
        return init().method;
    }

    /**
     * Returns a Boolean with three states. It is null when discovery was skipped, otherwise it is
     * set by the path that ran, and discovery sets it to false before checking roles.
     */
    public Boolean isIdentityDomainAdmin() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().isIdentityDomainAdmin;
    }

    /**
     * Returns the list object held by the context. After a cache hit, that list is shared with the
     * cache entry and with other requests, so callers must not modify it.
     */
    public Collection<String> getServiceAdminSubscriptions() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().serviceAdminSubscriptions;
    }

    /**
     * Discovery replaces this value when it runs later on the same context. A value set after
     * discovery stays until reset, because discovery runs once per context.
     */
    public void setServiceAdminSubscriptions(Collection<String> subscriptions) {
        init().serviceAdminSubscriptions = subscriptions;
    }

    /**
     * Each call to the getter checks the discovery flag, but only the first call in a context does
     * the lookup work. Matching is exact string equality, so a null id argument never matches.
     */
    public boolean isServiceAdmin (String subscriptionId) {
        if (getServiceAdminSubscriptions() != null) {
            for (String id : getServiceAdminSubscriptions()) {
                if(id.equals(subscriptionId)) return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isServiceAdmin, over the admin credit entitlement service instance ids that
     * discovery collected.
     */
    public boolean isCreditEntitlementServiceInstanceAdmin (String creditEntitlementServiceInstanceId) {
        if (getAdminCreditEntitlementServiceInstances() != null) {
            for (String id : getAdminCreditEntitlementServiceInstances()) {
                if(id.equals(creditEntitlementServiceInstanceId)) return true;
            }
        }
        return false;
    }

    /**
     * Same scan again, over admin credit service instance ids. In the IDM paths these ids are
     * stored without prefix splitting.
     */
    public boolean isCreditServiceInstanceAdmin (String creditServiceInstanceId) {
        if (getAdminCreditServiceInstances() != null) {
            for (String id : getAdminCreditServiceInstances()) {
                if(id.equals(creditServiceInstanceId)) return true;
            }
        }
        return false;
    }

    /**
     * The IDM paths and the table fallbacks fill this list. In datacenter mode neither path sets
     * it, so it keeps whatever value the context already had, which is null unless set elsewhere.
     */
    public Collection<String> getAdminCreditEntitlementServiceInstances() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().adminCreditEntitlementServiceInstances;
    }

    /**
     * Only the IDM paths add non-admin service roles to this list, taking the segment after the
     * first colon of each cloud credit service instance id.
     */
    public Collection<String> getUserCreditEntitlementServiceInstances() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().userCreditEntitlementServiceInstances;
    }

    public Collection<String> getAdminCreditServiceInstances() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().adminCreditServiceInstances;
    }

    public Collection<String> getUserCreditServiceInstances() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().userCreditServiceInstances;
    }

    /**
     * Only the global and universal IDM paths fill this list. The table fallbacks leave it
     * unchanged.
     */
    public Collection<String> getAdminEntitlements() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().adminEntitlements;
    }

    public Collection<String> getServiceAdminEntitlements() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().serviceAdminEntitlements;
    }

    /**
     * Filled only in universal mode, while the customer zone is being resolved. It lists the ids
     * of every domain returned for the zone.
     */
    public Collection<String> getCustomerZoneDomainIds() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().customerZoneDomainIds;
    }

    /**
     * Runs no discovery, and its answer can change during a request if the current links filter or
     * the domain name changes. For example, with a non-datacenter filter, domain "d1" and zone "z"
     * it returns UNIVERSAL, and with "d1" and no zone it returns GLOBAL.
     */
    public TraMode getTraMode()
    {
        Context ctx = init();
        boolean isDc = LinksResponseFilter.getCurrentLinksResponseFilter() instanceof DataCenterLinksResponseFilter;
        if(!isDc) {
            if (ctx.identityDomainName != null) {
                if (ctx.customerZone != null) {
                    return TraMode.UNIVERSAL;
                } else {
                    return TraMode.GLOBAL;
                }
            } else {
                return TraMode.CENTRAL;
            }
        }
        return TraMode.DATACENTER;
    }

    /**
     * After discovery this holds the chosen mode's name. When discovery is skipped because no
     * domain name is set, the fallback branch sets it to "CENTRAL".
     */
    public String getInitModeNoThrow() {
        Context ctx = init();
        discoverDcGlobalAndUniversalAdmins(ctx);
        return init().initMode;
    }

    /**
     * Throws unless the IDM cache facade exists and the site is configured for CACHE lookup. The
     * caller treats any exception as the cue to use the table fallback. Domain admin status comes
     * from the domain's administrator contact list. Service admin status is then checked per
     * subscription.
     */
    private void discoverDC(final Context ctx) throws Exception {
        IdmLookupFacade ilf = IdmLookupFactory.getIdmLookupFacadeImplForCache();
        if(ilf != null &&
           ConfigurationFactory.getSite().getIdmConfigurationDetails().getModeOfIdmLookup() == IdmLookupMode.CACHE)
        {
            logDiagnosticInfo(Level.FINE, "getIdentityDomainAdministratorUsers begin");
            Collection<NotificationContact> contacts = ilf.getIdentityDomainAdministratorUsers(ctx.identityDomainName);
            logDiagnosticInfo(Level.FINE, "getIdentityDomainAdministratorUsers end");
            // Cleared before the scan, so a previous true value cannot survive. User names are
            // compared after uppercasing both in Locale.US, which makes "Bob" and "BOB" match.
            ctx.isIdentityDomainAdmin = false;
            for (NotificationContact contact : contacts) {
                if (contact.getUserName().toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US))) {
                    ctx.isIdentityDomainAdmin = true;
                    break;
                }
            }

            // get all subscriptions for this identity domain using a doAs
            final Collection<Subscription>subs = new ArrayList<Subscription>();
            // Copied into a final local so the anonymous Runnable can capture it. The value exists
            // only because discovery resolved the domain id before calling this method.
            final String identityDomainId = ctx.identityDomainId;
            // The subscription query runs under operator roles, and its results are copied into
            // the outer list. That list is the only way data leaves the Runnable.
            doAsOps(new Runnable() {
                @Override
                public void run() {
                    SubscriptionFilter filter = new SubscriptionFilter();
                    filter.setIdentitydomainId(identityDomainId);
                    Subscriptions subscriptions = DAOFactory.getFactory().getSubscriptionDAO().findSubscriptions(filter, Projection.getDefault());
                    subs.addAll(subscriptions.getItems());
                }
            });

            // use idm caching layer to find service admin users
            ctx.serviceAdminSubscriptions = new ArrayList<String>();
            // Each subscription gets its own try block, so a failing IDM lookup for one
            // subscription is logged and skipped instead of aborting the whole datacenter
            // discovery.
            for (Subscription sub : subs) {
                try {
                    logDiagnosticInfo(Level.FINEST, "getServiceAdministratorUsers begin");
                    // Both identifiers are built by joining a fixed prefix to the raw id, and the
                    // contacts variable is reused for each subscription's result.
                    contacts = ilf.getServiceAdministratorUsers(new Id("sysm:" + ctx.identityDomainId), new Id("ssub:" + sub.getId()));
                    logDiagnosticInfo(Level.FINEST, "getServiceAdministratorUsers end");
                    for (NotificationContact contact : contacts) {
                        if (contact.getUserName().toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US))) {
                            ctx.serviceAdminSubscriptions.add(sub.getId());
                            break;
                        }
                    }
                } catch(Exception ex) {
                    s_logger.log(Level.WARNING, "Exception while using idm cache, cannot find service administrators for subscription: " + sub.getId() + ", idm: " + ctx.identityDomainId + "(" + ctx.identityDomainName + ")", ex);
                }
            }
        }
        else
            throw new Exception("IDM cache disabled");
    }

    /**
     * One getRolesForUser call covers the login domain. Each non-null role is sorted into sets. A
     * domain admin role only sets the flag. An admin service role can feed up to five admin sets,
     * and a non-admin service role feeds the user sets. The sets remove duplicates before being
     * copied into new lists on the context.
     */
    private void discoverGlobal(final Context ctx) throws Exception {
        s_logger.fine("discoverGlobal");
        IdmLookupFacade ilf = IdmLookupFactory.getIdmLookupFacadeImplForCache();
        if(ilf != null &&
           ConfigurationFactory.getSite().getIdmConfigurationDetails().getModeOfIdmLookup() == IdmLookupMode.CACHE )
        {
            s_logger.fine("discoverGlobal idm cache enabled");
            logDiagnosticInfo(Level.FINEST, "getRolesForUser begin");
            // Returns an IdmUserRolesResultSet. A null role list in it throws below, which sends
            // the caller to the table fallback.
            IdmUserRolesResultSet rolesRs = ilf.getRolesForUser(ctx.identityDomainName, ctx.currentUser.getName());
            logDiagnosticInfo(Level.FINEST, "getRolesForUser end");

            Set<String> serviceAdminSubscriptionSet  = new HashSet<String>();

            Set<String> adminCreditEntitlementServiceInstanceSet  = new HashSet<String>();
            Set<String> userCreditEntitlementServiceInstanceSet  = new HashSet<String>();

            Set<String> adminCreditServiceInstanceSet  = new HashSet<String>();
            Set<String> userCreditServiceInstanceSet  = new HashSet<String>();

            Set<String> adminEntitlementset  = new HashSet<String>();
            Set<String> serviceAdminEntitlementset  = new HashSet<String>();

            ctx.isIdentityDomainAdmin = false;
            if(rolesRs.getRoleList() != null) {
                for (IdmRole role : rolesRs.getRoleList()){
                    if (role != null) {
                        s_logger.fine("IDM role : " + role.toString());
                        // The branches are chained with else-if, so a role that is a domain admin
                        // role is never also read for service ids.
                        if (role.isDomainAdminRole()) {
                            s_logger.fine("discoverGlobal iddom admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName );
                            ctx.isIdentityDomainAdmin = true;
                        }
                        else if (role.isAdminRole() && role.isServiceRole()) {
                            // CIM instance ids are stored whole. Most other ids below keep only
                            // the segment after the first colon.
                            if(role.getCimInstanceId() != null) {
                                s_logger.fine("discoverGlobal getCimInstanceId admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCimInstanceId());
                                adminCreditServiceInstanceSet.add(role.getCimInstanceId());
                            }
                            // A cloud credit instance id counts as an admin entitlement instance
                            // only when the role has no CIM id and is not a service-entitlement
                            // admin role. For example, "ce:77".split(":")[1] stores "77".
                            if(role.getCloudCreditServiceInstanceId() != null && !role.isServiceEntitlementAdminRole() && role.getCimInstanceId() == null) {
                                s_logger.fine("discoverGlobal CloudCreditServiceInstance admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCloudCreditServiceInstanceId());
                                adminCreditEntitlementServiceInstanceSet.add(role.getCloudCreditServiceInstanceId().split(":")[1]);
                            }
                            // A subscription counts as a plain service admin grant only when the
                            // role carries neither a cloud credit instance id nor an entitlement
                            // id.
                            if(role.getSubscriptionId() != null && role.getCloudCreditServiceInstanceId() == null && role.getEntitlementId() == null) {
                                s_logger.fine("discoverGlobal Subscription admin: " +  ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getSubscriptionId());
                                serviceAdminSubscriptionSet.add(role.getSubscriptionId().split(":")[1]);
                            }
                            if (role.getEntitlementId() != null && role.isEntitlementAdminRole()){
                                s_logger.fine("discoverGlobal EntitlementAdmin admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getEntitlementId());
                                adminEntitlementset.add(role.getEntitlementId().split(":")[1]);
                            }
                            if (role.getCloudCreditServiceInstanceId() != null && role.isServiceEntitlementAdminRole()){
                                s_logger.fine("discoverGlobal ServiceEntitlementAdmin admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCloudCreditServiceInstanceId());
                                serviceAdminEntitlementset.add(role.getCloudCreditServiceInstanceId().split(":")[1]);
                            }
                        }
                        else if(!role.isAdminRole() && role.isServiceRole()) {
                            if(role.getCloudCreditServiceInstanceId() != null) {
                                s_logger.fine("discoverGlobal CloudCreditServiceInstance user: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCloudCreditServiceInstanceId());
                                userCreditEntitlementServiceInstanceSet.add(role.getCloudCreditServiceInstanceId().split(":")[1]);
                            }
                            if(role.getCimInstanceId() != null) {
                                s_logger.fine("discoverGlobal getCimInstanceId user: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCimInstanceId());
                                userCreditServiceInstanceSet.add(role.getCimInstanceId());
                            }
                        }
                    }
                }
            }
            else {
                // Throwing here lets the caller clear the initialized flag and fall back to the
                // TAS tables.
                throw new Exception("Role list is null");
            }
            // New lists replace the previous values. Their order follows HashSet iteration, so it
            // can differ from one run to the next.
            ctx.serviceAdminSubscriptions = new ArrayList<String>();
            for (String id : serviceAdminSubscriptionSet) {
                ctx.serviceAdminSubscriptions.add(id);
            }

            ctx.adminCreditEntitlementServiceInstances = new ArrayList<String>();
            for (String id : adminCreditEntitlementServiceInstanceSet) {
                ctx.adminCreditEntitlementServiceInstances.add(id);
            }

            ctx.userCreditEntitlementServiceInstances = new ArrayList<String>();
            for (String id : userCreditEntitlementServiceInstanceSet) {
                ctx.userCreditEntitlementServiceInstances.add(id);
            }

            ctx.adminCreditServiceInstances = new ArrayList<String>();
            for (String id : adminCreditServiceInstanceSet) {
                ctx.adminCreditServiceInstances.add(id);
            }

            ctx.userCreditServiceInstances = new ArrayList<String>();
            for (String id : userCreditServiceInstanceSet) {
                ctx.userCreditServiceInstances.add(id);
            }

            ctx.adminEntitlements = new ArrayList<String>();
            for (String id : adminEntitlementset) {
                ctx.adminEntitlements.add(id);
            }

            ctx.serviceAdminEntitlements = new ArrayList<String>();
            for (String id : serviceAdminEntitlementset) {
                ctx.serviceAdminEntitlements.add(id);
            }
        }
        else
            throw new Exception("IDM cache disabled");

    }

    /**
     * One call fetches roles for every domain in the customer zone. A domain whose result has no
     * role list is queued in fallbackCustomerZoneDomainNames, and the caller then resolves it from
     * the tables through a partial fallback. Roles from all other domains are merged into shared
     * sets using the same rules as discoverGlobal.
     */
    private void discoverUniversal(final Context ctx) throws Exception {
        logDiagnosticInfo(Level.FINE, "discoverUniversal");
        IdmLookupFacade ilf = IdmLookupFactory.getIdmLookupFacadeImplForCache();
        if(ilf != null &&
           ConfigurationFactory.getSite().getIdmConfigurationDetails().getModeOfIdmLookup() == IdmLookupMode.CACHE )
        {
            logDiagnosticInfo(Level.FINE, "discoverUniversal idm cache enabled");
            logDiagnosticInfo(Level.FINEST, "getRolesForUser begin");
            // Takes the zone's domain name list, which was built when the customer zone was
            // resolved, and returns one result set per domain.
            Collection<IdmUserRolesResultSet> rolesRsList = ilf.getRolesForUser(ctx.customerZoneDomainNames, ctx.currentUser.getName(), false);
            logDiagnosticInfo(Level.FINEST, "getRolesForUser end");

            Set<String> serviceAdminSubscriptionSet  = new HashSet<String>();

            Set<String> adminCreditEntitlementServiceInstanceSet  = new HashSet<String>();
            Set<String> userCreditEntitlementServiceInstanceSet  = new HashSet<String>();

            Set<String> adminCreditServiceInstanceSet  = new HashSet<String>();
            Set<String> userCreditServiceInstanceSet  = new HashSet<String>();

            Set<String> adminEntitlementset  = new HashSet<String>();
            Set<String> serviceAdminEntitlementset  = new HashSet<String>();

            // All seven lists are created before the loop. This means a null result collection
            // leaves them empty rather than null, and the partial fallback can append to them
            // afterward.
            ctx.isIdentityDomainAdmin = false;
            ctx.serviceAdminSubscriptions = new ArrayList<String>();
            ctx.adminCreditEntitlementServiceInstances = new ArrayList<String>();
            ctx.userCreditEntitlementServiceInstances = new ArrayList<String>();
            ctx.adminCreditServiceInstances = new ArrayList<String>();
            ctx.userCreditServiceInstances = new ArrayList<String>();
            ctx.adminEntitlements = new ArrayList<String>();
            ctx.serviceAdminEntitlements = new ArrayList<String>();
            if(rolesRsList != null) {
                for (IdmUserRolesResultSet rolesRs : rolesRsList) {
                    if (rolesRs.getRoleList() == null) {
                        // domains without a role list are resolved later from the TAS tables
                        if (rolesRs.getIdentityDomainName() != null) {
                            // Created lazily, so the field stays null when every domain returned a
                            // role list.
                            if(ctx.fallbackCustomerZoneDomainNames == null) {
                                ctx.fallbackCustomerZoneDomainNames = new ArrayList<String>();
                            }
                            ctx.fallbackCustomerZoneDomainNames.add(rolesRs.getIdentityDomainName());
                        }
                        else {
                            // Without a domain name the missing roles cannot be looked up later.
                            // The caller catches this and reruns the universal fallback over all
                            // zone domains.
                            throw new Exception ("Role list is null and we don't have the identityDomainName.");
                        }
                    } else {
                        for (IdmRole role : rolesRs.getRoleList()){
                            if (role != null) {
                                logDiagnosticInfo(Level.FINE, "IDM role : " + role.toString());
                                if (role.isDomainAdminRole()) {
                                    logDiagnosticInfo(Level.FINE, "discoverUniversal iddom admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName );
                                    // A domain admin role in any zone domain sets the flag for the
                                    // whole request.
                                    ctx.isIdentityDomainAdmin = true;
                                }
                                else if (role.isAdminRole() && role.isServiceRole()) {
                                    if(role.getCimInstanceId() != null) {
                                        logDiagnosticInfo(Level.FINE, "discoverUniversal getCimInstanceId admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":"  + role.getCimInstanceId());
                                        adminCreditServiceInstanceSet.add(role.getCimInstanceId());
                                    }
                                    if(role.getCloudCreditServiceInstanceId() != null && !role.isServiceEntitlementAdminRole() && role.getCimInstanceId() == null) {
                                        logDiagnosticInfo(Level.FINE, "discoverUniversal CloudCreditServiceInstance admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCloudCreditServiceInstanceId());
                                        adminCreditEntitlementServiceInstanceSet.add(role.getCloudCreditServiceInstanceId().split(":")[1]);
                                    }
                                    if(role.getSubscriptionId() != null && role.getCloudCreditServiceInstanceId() == null && role.getEntitlementId() == null) {
                                        logDiagnosticInfo(Level.FINE, "discoverUniversal Subscription admin: " +  ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getSubscriptionId());
                                        serviceAdminSubscriptionSet.add(role.getSubscriptionId().split(":")[1]);
                                    }
                                    if (role.getEntitlementId() != null && role.isEntitlementAdminRole()){
                                        s_logger.fine("discoverGlobal EntitlementAdmin admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getEntitlementId());
                                        adminEntitlementset.add(role.getEntitlementId().split(":")[1]);
                                    }
                                    if (role.getCloudCreditServiceInstanceId() != null && role.isServiceEntitlementAdminRole()){
                                        s_logger.fine("discoverGlobal ServiceEntitlementAdmin admin: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCloudCreditServiceInstanceId());
                                        serviceAdminEntitlementset.add(role.getCloudCreditServiceInstanceId().split(":")[1]);
                                    }
                                }
                                else if(!role.isAdminRole() && role.isServiceRole()) {
                                    if(role.getCloudCreditServiceInstanceId() != null) {
                                        logDiagnosticInfo(Level.FINE, "discoverUniversal CloudCreditServiceInstance user: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCloudCreditServiceInstanceId());
                                        userCreditEntitlementServiceInstanceSet.add(role.getCloudCreditServiceInstanceId().split(":")[1]);
                                    }
                                    if(role.getCimInstanceId() != null) {
                                        logDiagnosticInfo(Level.FINE, "discoverUniversal getCimInstanceId user: " + ctx.currentUser.getName() + ":" + ctx.identityDomainName + ":" + role.getCimInstanceId());
                                        userCreditServiceInstanceSet.add(role.getCimInstanceId());
                                    }
                                }
                            }
                        }
                    }
                }

                // The sets are copied only after every domain has been processed, so an id granted
                // in two zone domains appears once.
                for (String id : serviceAdminSubscriptionSet) {
                    ctx.serviceAdminSubscriptions.add(id);
                }

                for (String id : adminCreditEntitlementServiceInstanceSet) {
                    ctx.adminCreditEntitlementServiceInstances.add(id);
                }

                for (String id : userCreditEntitlementServiceInstanceSet) {
                    ctx.userCreditEntitlementServiceInstances.add(id);
                }

                for (String id : adminCreditServiceInstanceSet) {
                    ctx.adminCreditServiceInstances.add(id);
                }

                for (String id : userCreditServiceInstanceSet) {
                    ctx.userCreditServiceInstances.add(id);
                }

                for (String id : adminEntitlementset) {
                    ctx.adminEntitlements.add(id);
                }

                for (String id : serviceAdminEntitlementset) {
                    ctx.serviceAdminEntitlements.add(id);
                }
            }
        }
        else
            throw new Exception("IDM cache disabled");
    }

    /**
     * Runs only when the configuration enables fallback. When disabled it changes nothing, yet the
     * caller has already marked discovery done, so the context keeps null or earlier values. An
     * admin role scoped to the identity domain makes the user a domain admin. A service-scoped
     * role adds its scope id as a subscription id.
     */
    private void discoverDCFallback (final Context ctx) throws SQLException {
        TasRestConfigMBean bean = DataUtils.getConfig();
        boolean enabled = bean.isDiscoverFallbackEnabled();
        if ( enabled ) {
            logDiagnosticInfo(Level.FINE, "discoverDCFallback");
            final Collection<Admin> admins = new ArrayList<Admin> ();
            // Read outside the Runnable because inside doAsOps the thread's context is the
            // operator context. Only the captured locals carry the user and domain into the query.
            final String currentUser = ctx.currentUser.getName();
            final String identityDomainId = ctx.identityDomainId;

            doAsOps(new Runnable() {
                    @Override
                    public void run() {
                        Admins adms = DAOFactory.getFactory().getAdminDAO().findAdmins(currentUser, identityDomainId, null, null, null, Projection.getDefault());
                        logDiagnosticInfo(Level.FINE, "discoverDCFallback, admins loaded:" + adms.getItems().size());
                        admins.addAll(adms.getItems());
                    }});

            // An ArrayList, not a set, so two roles scoped to the same service add its id twice.
            ctx.serviceAdminSubscriptions = new ArrayList<String> ();
            ctx.isIdentityDomainAdmin = false;
            for (Admin admin : admins) {
                if (admin.getAssignedRoles() != null) {
                    for (Role r : admin.getAssignedRoles().getItems()) {
                        if (r.getScopeType() == Role.ScopeTypes.identityDomain) {
                            ctx.isIdentityDomainAdmin = true;
                        } else if (r.getScopeType() == Role.ScopeTypes.service) {
                            ctx.serviceAdminSubscriptions.add(r.getScopeResource().getScopeId());
                        }
                    }
                }
            }
        } else {
        	logDiagnosticInfo(Level.FINE, "discoverDCFallback is disable");
        }
    }

    /**
     * Looks the domain up by name. No match throws InvalidArgumentException, and one match is
     * returned as is. With several matches, it sorts them newest first by creation date and picks
     * the newest ACTIVE, else the newest ARCHIVED, else the newest ARCHIVE_PURGED, else the newest
     * of all. For example, ACTIVE created on day 1, ARCHIVED on day 3 and ARCHIVE_PURGED on day 2
     * gives the day-1 ACTIVE domain.
     */
    public static IdentityDomain  getIdentityDomainForAccess(String name) {
        IdentityDomainFilter filter = new IdentityDomainFilter();
        filter.setName(name);
        IdentityDomains domains = DAOFactory.getFactory().getIdentityDomainDAO().findIdentityDomains(filter, Projection.getDefault());
        IdentityDomain domain = null;
        if(domains.getItems().size() == 0) {
            throw new InvalidArgumentException("Identity domain not found: " + name);
        }
        if(domains.getItems().size() > 1) {
        	s_logger.fine("There should be only one identity domain returned but there was " + domains.getItems().size() + " discovering the good one to use");

        	// The DAO result is copied into an ArrayList so it can be sorted without touching the
        	// returned collection.
        	ArrayList<IdentityDomain> sortedList = new ArrayList<IdentityDomain>();
        	sortedList.addAll(domains.getItems());
        	//Sort it by creation date, most recent first
        	Collections.sort(sortedList, new Comparator<IdentityDomain>() {
                @Override
                public int compare(IdentityDomain o1, IdentityDomain o2) {
                     // compares in decreasing order
                     return o2.getCreatedOn().compareTo(o1.getCreatedOn());
                }
            });
        	//trying to find the active one to choose
        	for(IdentityDomain d : sortedList){
        		if(d.getStatus() == IdentityDomain.IdentityDomainStatus.ACTIVE) {
                	domain = d; break;
                }
        	}
        	if(domain == null){
        		//not active found
        		//we'll take the most recent one which is archived then
        		for(IdentityDomain d : sortedList){
            		if(d.getStatus() == IdentityDomain.IdentityDomainStatus.ARCHIVED) {
                    	domain = d; break;
                    }
            	}
        	}
        	if(domain == null){
        		//no active or archived found
        		//we'll take the most recent one which is archive purged then
        		for(IdentityDomain d : sortedList){
            		if(d.getStatus() == IdentityDomain.IdentityDomainStatus.ARCHIVE_PURGED) {
                    	domain = d; break;
                    }
            	}
        	}
        	if(domain == null){
        		//let's take the most recent one
        		domain = sortedList.iterator().next();
        	}
        } else {
        	domain = domains.getItems().iterator().next();
        }
        // Goes through getInstance because the method is static, and the log line lands in the
        // calling thread's diagnostic log.
        RestUserContext.getInstance().logDiagnosticInfo(Level.FINE, "getIdentityDomainForAccess resolved '" + name + "' to IdentityDomainId:" + (domain == null ? null : domain.getId()));
        return domain;
    }

    /**
     * The filter carries both the zone name and the login domain's id, so the caller must resolve
     * that id first. An empty result throws InvalidArgumentException.
     */
    public static IdentityDomains getCustomerZoneForAccess(String customerZone, String identityDomainId){
    	IdentityDomainFilter filter = new IdentityDomainFilter();
    	filter.setCustomerZone(customerZone);
    	filter.setId(identityDomainId);
    	IdentityDomains domains = DAOFactory.getFactory().getIdentityDomainDAO().findIdentityDomains(filter, Projection.getDefault());
    	if(domains.getItems().size() == 0) {
    		throw new InvalidArgumentException("Identity domain not found in zone: " + customerZone);
    	}
    	return domains;
    }

    /**
     * Installs a fresh operator Context for the duration of the Runnable and restores the saved
     * one in finally, even if the Runnable throws. Nested calls unwind correctly because each call
     * saves whatever context is current. Code inside sees no identity domain name, and it sees the
     * initialized flag set, so discovery cannot start again inside the operator scope.
     */
    public void doAsOps(Runnable r) {
        long start = System.currentTimeMillis();
        logDiagnosticInfo(Level.FINE, "doAsOps Begin");
        Context savedContext = init();
        Context opsContext = new Context();
        opsContext.appId = "OCLOUD9_OPS_DO_AS";
        // The operator context keeps the caller's principal but replaces the roles with the
        // operator set, so DAO permission checks inside run with operator rights.
        opsContext.currentUser = savedContext.currentUser;
        opsContext.userRoles = RestUserRole.getOperatorRoles();
        opsContext.userAgent = "";
        opsContext.isDcGlobalAndUniversalAdminsInitialized = true;

        // The same diagnostic list object is shared, so messages logged inside the Runnable end up
        // in the caller's request log. The start time is copied so elapsed times continue without
        // a break.
        opsContext.diagnosticInfo = savedContext.diagnosticInfo;
        opsContext.diagnosticInfoLevel = savedContext.diagnosticInfoLevel;
        opsContext.diagnosticInfoMax = savedContext.diagnosticInfoMax;
        opsContext.diagnosticInfoRegEx = savedContext.diagnosticInfoRegEx;
        opsContext.diagnosticInfoRegExExclude = savedContext.diagnosticInfoRegExExclude;
        opsContext.requestStart = savedContext.requestStart;
        opsContext.initMode = savedContext.initMode;

        // Writes made by the Runnable to a captured outer Context survive this swap, because only
        // the thread-local reference changes.
        context.set(opsContext);
        try {
            r.run();
        } finally {
            context.set(savedContext);
            logDiagnosticInfo(Level.FINE, "doAsOps End " + (System.currentTimeMillis() - start) + "ms");
        }
    }


    /**
     * Runs only when fallback is enabled. As operator it loads the domain's credit entitlement
     * instances, its credit service instances and the user's admin records. Matching on admin user
     * names, ignoring case, marks the owning subscriptions and instances as administered, and
     * service-scoped admin roles add subscription ids.
     */
    private void discoverGlobalFallback (final Context ctx) throws SQLException {
        TasRestConfigMBean bean = DataUtils.getConfig();
        boolean enabled = bean.isDiscoverFallbackEnabled();
        if ( enabled ) {
        	logDiagnosticInfo(Level.FINE, "discoverGlobalFallback");

            final Collection<Admin> admins = new ArrayList<Admin> ();
            final Collection<CreditEntitlementServiceInstance> creditEntitlementServiceInstances = new ArrayList<CreditEntitlementServiceInstance> ();
            final Collection<CreditServiceInstance> creditServiceInstances = new ArrayList<CreditServiceInstance> ();

            final String currentUser = ctx.currentUser.getName();
            final String identityDomainId = ctx.identityDomainId;
            logDiagnosticInfo(Level.FINE, "discoverGlobalFallback iddom:" + identityDomainId + ", currentUser:" + currentUser);

            doAsOps(new Runnable() {
                    @Override
                    public void run() {
                         // get the credit entitlement service instances for this identity domain using a doAs
                        CreditEntitlementServiceInstanceFilter cFilter = new CreditEntitlementServiceInstanceFilter();
                        cFilter.setIdentityDomainId(identityDomainId);
                        CreditEntitlementServiceInstances cesis = DAOFactory.getFactory().getCreditEntitlementServiceInstanceDAO().findCreditEntitlementServiceInstances(cFilter, Projection.getDefault());
                        creditEntitlementServiceInstances.addAll(cesis.getItems());

                         // get the credit service instances for this identity domain using a doAs
                        CreditServiceInstanceFilter cFilt = new CreditServiceInstanceFilter();
                        cFilt.setIdentityDomainId(identityDomainId);
                        CreditServiceInstances csis = DAOFactory.getFactory().getCreditServiceInstanceDAO().findCreditServiceInstances(cFilt, Projection.getDefault());
                        creditServiceInstances.addAll(csis.getItems());

                        Admins adms = DAOFactory.getFactory().getAdminDAO().findAdmins(currentUser, identityDomainId, null, null, null, Projection.getDefault());
                        admins.addAll(adms.getItems());

                        // The per-admin dump is built only when FINEST is loggable, so normal
                        // requests skip the extra string work.
                        if (diagnosticLoggable(Level.FINEST)) {
                            for (Admin a : admins ) {
                                logDiagnosticInfo(Level.FINE, "discoverGlobalFallback admin:" + a.getId() + ", " + a.getUserName() + ", " + a.getEmail());
                                if (a.getAssignedRoles() != null) {
                                    for (Role r : a.getAssignedRoles().getItems()) {
                                        logDiagnosticInfo(Level.FINE,"discoverGlobalFallback admin:" + a.getId() + ", " + a.getUserName() + ", " + a.getEmail() + ", role:" + r.getRole().name() + ", scope:" + r.getScopeType().name() + ":" + r.getScopeResource().getScopeId());
                                    }
                                }
                            }
                        }
                   }});

            Set<String> serviceAdminSubscriptionSet  = new HashSet<String>();

            Set<String> adminCreditEntitlementServiceInstanceSet  = new HashSet<String>();
            Set<String> userCreditEntitlementServiceInstanceSet  = new HashSet<String>();

            Set<String> adminCreditServiceInstanceSet  = new HashSet<String>();
            Set<String> userCreditServiceInstanceSet  = new HashSet<String>();

            // The domain's admin user name was stored when discovery resolved the domain.
            // Comparing it to the current user, ignoring case, decides domain admin status on this
            // path.
            if(ctx.identityDomainAdminUserName != null && ctx.identityDomainAdminUserName.toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US)))  {
                ctx.isIdentityDomainAdmin = true;
            } else {
                ctx.isIdentityDomainAdmin = false;
            }
            if(creditEntitlementServiceInstances.size() > 0) {
                // A matching entitlement instance grants both its subscription and itself as
                // administered.
                for(CreditEntitlementServiceInstance sub : creditEntitlementServiceInstances) {
                    if (sub.getServiceAdminUsername() != null) {
                        if(sub.getServiceAdminUsername().toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US))) {
                            serviceAdminSubscriptionSet.add(sub.getSubscriptionId());
                            adminCreditEntitlementServiceInstanceSet.add(sub.getId());
                        }
                    }
                }
            }
            if(creditServiceInstances.size() > 0) {
                for(CreditServiceInstance sub : creditServiceInstances) {
                    // Both the contact and its user name are checked for null first, because
                    // either can be absent. A match grants the subscription, the parent
                    // entitlement instance and the service instance itself.
                    if (sub.getServiceAdminContact() != null && sub.getServiceAdminContact().getUserName() != null) {
                        if(sub.getServiceAdminContact().getUserName().toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US))) {
                            serviceAdminSubscriptionSet.add(sub.getSubscription().getId());
                            adminCreditEntitlementServiceInstanceSet.add(sub.getCreditEntitlementServiceInstance().getId());
                            adminCreditServiceInstanceSet.add(sub.getId());
                        }
                    }
                }
            }

            if (admins.size() > 0) {
                ctx.serviceAdminSubscriptions = new ArrayList<String>();
                // Service-scoped admin roles add their scope id as a subscription id. The set
                // merges these ids with the ids found through the instance matches above.
                for (Admin a : admins ) {
                    if (a.getAssignedRoles() != null) {
                        for (Role r : a.getAssignedRoles().getItems()) {
                            if (r.getScopeType() == Role.ScopeTypes.service) {
                                serviceAdminSubscriptionSet.add(r.getScopeResource().getScopeId());
                            }
                        }
                    }
                }
            }

            // The final list is built from the set, so a subscription found both through an
            // instance and through an admin role appears once.
            ctx.serviceAdminSubscriptions = new ArrayList<String>();
            for (String id : serviceAdminSubscriptionSet) {
                ctx.serviceAdminSubscriptions.add(id);
            }

            ctx.adminCreditEntitlementServiceInstances = new ArrayList<String>();
            for (String id : adminCreditEntitlementServiceInstanceSet) {
                ctx.adminCreditEntitlementServiceInstances.add(id);
            }

            ctx.userCreditEntitlementServiceInstances = new ArrayList<String>();
            for (String id : userCreditEntitlementServiceInstanceSet) {
                ctx.userCreditEntitlementServiceInstances.add(id);
            }

            ctx.adminCreditServiceInstances = new ArrayList<String>();
            for (String id : adminCreditServiceInstanceSet) {
                ctx.adminCreditServiceInstances.add(id);
            }

            ctx.userCreditServiceInstances = new ArrayList<String>();
            for (String id : userCreditServiceInstanceSet) {
                ctx.userCreditServiceInstances.add(id);
            }
        } else {
        	logDiagnosticInfo(Level.FINE, "discoverGlobalFallback is disabled");
        }
    }

    /**
     * With partial true, it processes only the domains that the IDM pass returned without roles,
     * appending to the lists that discoverUniversal created. With partial false, it processes
     * every zone domain after resetting five lists. The domain name is switched while a zone
     * domain is being processed and the login name is put back at the end. Entitlement admin lists
     * are not touched.
     */
    private void discoverUniversalFallback (final Context ctx, final Map<String,String> identityDomainMap,Boolean partial) throws SQLException {
        TasRestConfigMBean bean = DataUtils.getConfig();
        boolean enabled = bean.isDiscoverFallbackEnabled();
        if ( enabled ) {
            logDiagnosticInfo(Level.FINE, "discoverUniversalFallback");
            String backupLoginIdmName = ctx.identityDomainName;
            Collection<String> domainNames = null;
            // Unboxes the Boolean, and the caller passes true right after the IDM pass and false
            // for the full fallback.
            if (partial) {
                domainNames = ctx.fallbackCustomerZoneDomainNames;
            } else {
                domainNames = ctx.customerZoneDomainNames;
                // Only the full pass resets these lists. A partial pass must keep the entries that
                // the IDM pass already collected.
                ctx.serviceAdminSubscriptions = new ArrayList<String>();
                ctx.adminCreditEntitlementServiceInstances = new ArrayList<String>();
                ctx.userCreditEntitlementServiceInstances = new  ArrayList<String>();
                ctx.adminCreditServiceInstances = new  ArrayList<String>();
                ctx.userCreditServiceInstances = new  ArrayList<String>();
            }
            // A null list means no zone domains need table lookup, so only the domain name restore
            // runs.
            if(domainNames != null) {
                for (String zoneIdentityDomainName : domainNames) {
                    final Collection<Admin> admins = new ArrayList<Admin> ();
                    final Collection<CreditEntitlementServiceInstance> creditEntitlementServiceInstances = new ArrayList<CreditEntitlementServiceInstance> ();
                    final Collection<CreditServiceInstance> creditServiceInstances = new ArrayList<CreditServiceInstance> ();

                    final String currentUser = ctx.currentUser.getName();
                    // The map was filled during zone resolution with domain names as keys and ids
                    // as values, so only domains returned by that lookup have an id here.
                    final String identityDomainId = identityDomainMap.get(zoneIdentityDomainName);

                    doAsOps(new Runnable() {
                        @Override
                        public void run() {
                                // get the credit entitlement service instances for this identity domain using a doAs
                            CreditEntitlementServiceInstanceFilter cFilter = new CreditEntitlementServiceInstanceFilter();
                            cFilter.setIdentityDomainId(identityDomainId);
                            CreditEntitlementServiceInstances cesis = DAOFactory.getFactory().getCreditEntitlementServiceInstanceDAO().findCreditEntitlementServiceInstances(cFilter, Projection.getBasic());
                            logDiagnosticInfo(Level.FINE, "discoverUniversalFallback, cesis loaded:" + cesis.getItems().size());
                            creditEntitlementServiceInstances.addAll(cesis.getItems());

                                // get the credit service instances for this identity domain using a doAs
                            CreditServiceInstanceFilter cFilt = new CreditServiceInstanceFilter();
                            cFilt.setIdentityDomainId(identityDomainId);
                            CreditServiceInstances csis = DAOFactory.getFactory().getCreditServiceInstanceDAO().findCreditServiceInstances(cFilt, Projection.getBasic());
                            logDiagnosticInfo(Level.FINE, "discoverUniversalFallback, csis loaded:" + csis.getItems().size());
                            creditServiceInstances.addAll(csis.getItems());

                            // Unlike the global fallback, this passes the service scope name as a
                            // filter value to findAdmins.
                            Admins adms = DAOFactory.getFactory().getAdminDAO().findAdmins(currentUser, identityDomainId, null, null, Role.ScopeTypes.service.name(), Projection.getDefault());
                            logDiagnosticInfo(Level.FINE, "discoverUniversalFallback, adms loaded:" + adms.getItems().size());
                            admins.addAll(adms.getItems());
                       }});

                    //Switch the working context to the zone identity domain being processed
                    ctx.identityDomainName = zoneIdentityDomainName;

                    Set<String> serviceAdminSubscriptionSet  = new HashSet<String>();

                    Set<String> adminCreditEntitlementServiceInstanceSet  = new HashSet<String>();
                    Set<String> userCreditEntitlementServiceInstanceSet  = new HashSet<String>();

                    Set<String> adminCreditServiceInstanceSet  = new HashSet<String>();
                    Set<String> userCreditServiceInstanceSet  = new HashSet<String>();

                    // This check only ever sets the flag. A true value from the IDM pass or from
                    // an earlier domain is never cleared here.
                    if(ctx.identityDomainAdminUserName != null && ctx.identityDomainAdminUserName.toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US)))  {
                        ctx.isIdentityDomainAdmin = true;
                    }
                    if(creditEntitlementServiceInstances.size() > 0) {
                        for(CreditEntitlementServiceInstance sub : creditEntitlementServiceInstances) {
                            if (sub.getServiceAdminUsername() != null) {
                                if(sub.getServiceAdminUsername().toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US))) {
                                    serviceAdminSubscriptionSet.add(sub.getSubscriptionId());
                                    adminCreditEntitlementServiceInstanceSet.add(sub.getId());
                                }
                            }
                        }
                    }
                    if(creditServiceInstances.size() > 0) {
                        for(CreditServiceInstance sub : creditServiceInstances) {
                            if (sub.getServiceAdminContact() != null && sub.getServiceAdminContact().getUserName() != null) {
                                if(sub.getServiceAdminContact().getUserName().toUpperCase(Locale.US).equals(ctx.currentUser.getName().toUpperCase(Locale.US))) {
                                    serviceAdminSubscriptionSet.add(sub.getSubscription().getId());
                                    adminCreditEntitlementServiceInstanceSet.add(sub.getCreditEntitlementServiceInstance().getId());
                                    adminCreditServiceInstanceSet.add(sub.getId());
                                }
                            }
                        }
                    }

                    // Admin records with no assigned roles are skipped, and only service-scoped
                    // roles add subscription ids.
                    for(Admin admin : admins){
                        if (admin.getAssignedRoles() != null) {
                            for (Role r : admin.getAssignedRoles().getItems()) {
                                if (r.getScopeType() == Role.ScopeTypes.service) {
                                    serviceAdminSubscriptionSet.add(r.getScopeResource().getScopeId());
                                }
                            }
                        }
                    }

                    // The sets are per domain but the lists span the whole zone. For example,
                    // subscription S administered in two zone domains ends up twice in
                    // serviceAdminSubscriptions.
                    for (String id : serviceAdminSubscriptionSet) {
                        ctx.serviceAdminSubscriptions.add(id);
                    }

                    for (String id : adminCreditEntitlementServiceInstanceSet) {
                        ctx.adminCreditEntitlementServiceInstances.add(id);
                    }

                    for (String id : userCreditEntitlementServiceInstanceSet) {
                        ctx.userCreditEntitlementServiceInstances.add(id);
                    }

                    for (String id : adminCreditServiceInstanceSet) {
                        ctx.adminCreditServiceInstances.add(id);
                    }

                    for (String id : userCreditServiceInstanceSet) {
                        ctx.userCreditServiceInstances.add(id);
                    }
                }
            }
            //At the end we must put back the initial login name
            ctx.identityDomainName = backupLoginIdmName;
        } else {
        	logDiagnosticInfo(Level.FINE, "discoverUniversalFallback is disabled");
        }
    }

    /**
     * Guards: a user must be set, a real domain name must be set, and discovery must not already
     * have run. The steps then run in order: cache lookup, domain id resolution, zone resolution
     * for universal mode, the IDM pass, the table fallback if needed, a summary log and a cache
     * store. The order matters because each later step reads ids written by an earlier one.
     */
    private void discoverDcGlobalAndUniversalAdmins(final Context ctx) {
        if (ctx.currentUser != null && ctx.identityDomainName != null && !ctx.identityDomainName.equals(UNKNOWN_DOMAIN) && !ctx.isDcGlobalAndUniversalAdminsInitialized ) {

            // Built during zone resolution, it maps each zone domain name to its id and is passed
            // to both universal fallback calls.
            final Map<String,String> identityDomainMap = new HashMap<String, String>();

            //check if discovery stuff is in the cache, then no need to continue
            synchronized (contextCache) {
                // The key joins app id, user name, domain name and zone, so a change to any of
                // these misses the cache.
                Context cachedContext = contextCache.get(ctx.getKey());
                if(cachedContext != null) {
                    //This mean we have all discovered information cached, we'll override the
                    //request context with that and we're done
                    ctx.setDiscoveredInformationFrom(cachedContext);
                    // Returning here copies only discovered fields. The collections are shared
                    // with the cache entry, so they must be treated as read-only.
                    logDiagnosticInfo(Level.INFO, "discoverDcGlobalAndUniversalAdmins found in cache");
                    return;
                }
            }

            //even though there is a doAs below, the ctx will be affected
            //hence there is no need to create/update an intermediary  object.
            long start = System.currentTimeMillis();
            logDiagnosticInfo(Level.INFO, "discoverDcGlobalAndUniversalAdmins begin");
            try
            {
                // Computed once, so all later steps of this discovery use the same mode even if
                // the links filter changes meanwhile.
                TraMode traMode = getTraMode();

                try {
                    ctx.initMode = traMode.toString();
                    // The flag is set before the lookup. If domain resolution throws, later getter
                    // calls in this request will not retry discovery, and nothing is cached.
                    ctx.isDcGlobalAndUniversalAdminsInitialized = true;

                    final Context workContext = ctx;
                    doAsOps(new Runnable() {
                        @Override
                        public void run() {
                            // Must run first, because the zone lookup, the IDM paths and the
                            // fallbacks all read the id and admin user name stored here.
                            IdentityDomain domain = RestUserContext.getIdentityDomainForAccess(workContext.identityDomainName);

                            workContext.identityDomainId = domain.getId();
                            workContext.identityDomainAdminUserName = domain.getAdminUserName();
                            // Guarded because a domain can have no credit account, and in that
                            // case the id stays null.
                            workContext.identityDomainCreditAccountId = domain.getCreditAccount() == null ? null : domain.getCreditAccount().getId();
                        }});
                }
                catch (InvalidArgumentException e) {
                    // Logged and rethrown, so a caller asking for admin data gets the
                    // InvalidArgumentException for an unknown domain name.
                    logDiagnosticInfo(Level.WARNING, "Exception while resolving the identity domain name. ", e);
                    throw e;
                }

                if(traMode == TraMode.UNIVERSAL) {
                    try {
                        final Context workContext = ctx;
                        doAsOps(new Runnable() {
                            @Override
                            public void run() {
                                // Depends on the domain id resolved just above. An empty result
                                // throws InvalidArgumentException, which the catch below logs and
                                // rethrows.
                                IdentityDomains domains = RestUserContext.getCustomerZoneForAccess(workContext.customerZone, workContext.identityDomainId);

                                workContext.customerZoneDomainIds = new ArrayList<String> ();
                                if(domains != null && domains.getItems()!= null) {
                                    for(IdentityDomain domain : domains.getItems()) {
                                        if(domain != null) {
                                            if(domain.getId() != null) {
                                                workContext.customerZoneDomainIds.add(domain.getId());
                                            }
                                            if(domain.getName() != null) {
                                                if(workContext.customerZoneDomainNames == null) {
                                                    workContext.customerZoneDomainNames = new ArrayList<String> ();
                                                }
                                                workContext.customerZoneDomainNames.add(domain.getName());
                                                // Records name-to-id pairs only for domains that
                                                // have a name, because the fallbacks look ids up by
                                                // domain name.
                                                identityDomainMap.put(domain.getName(), domain.getId());
                                            }
                                        }
                                    }
                                }
                            }});
                    } catch (InvalidArgumentException e) {
                        logDiagnosticInfo(Level.WARNING, "Exception while resolving the customer zone. ", e);
                        throw e;
                    }
                }
                /*
                 * Check if idm cache is available before continue, if not then initialized is still false
                 * and the DB code path will be taken into account
                 */
                try {
                    // Central mode has no branch here, so it keeps the flag true and skips the
                    // table fallback.
                    if(traMode == TraMode.DATACENTER) {
                        discoverDC(ctx);
                    } else if(traMode == TraMode.GLOBAL) {
                        discoverGlobal(ctx);
                    } else if (traMode == TraMode.UNIVERSAL) {
                        discoverUniversal(ctx);
                        // Runs straight after the IDM pass to cover the domains that returned no
                        // roles. If the IDM pass throws, this call is skipped and the full
                        // fallback runs instead.
                        discoverUniversalFallback(ctx, identityDomainMap, true);
                    }
                } catch(Exception e) {
                    if (diagnosticLoggable(Level.FINEST)) {
                        logDiagnosticInfo(Level.FINEST, "Exception ", e);
                    }
                    logDiagnosticInfo(Level.WARNING, "Exception while using idm cache, ignore this warning if IDM integration is not configured for this system, falling back to TAS tables. " + e);
                    // Clearing the flag is the signal that makes the next block run the table
                    // fallback. Any exception counts, including the "IDM cache disabled" one
                    // thrown by the discover methods.
                    ctx.isDcGlobalAndUniversalAdminsInitialized = false;
                }


                /*
                 * Fall back to the TAS tables if idm caching is not available
                 */
                try {
                    if(!ctx.isDcGlobalAndUniversalAdminsInitialized) {
                        // Set before the fallback runs, so a disabled fallback still marks
                        // discovery as finished.
                        ctx.isDcGlobalAndUniversalAdminsInitialized = true;
                        if(traMode == TraMode.DATACENTER) {
                            discoverDCFallback(ctx);
                        } else if(traMode == TraMode.GLOBAL) {
                            discoverGlobalFallback(ctx);
                        } else if(traMode == TraMode.UNIVERSAL) {
                            discoverUniversalFallback(ctx, identityDomainMap, false);
                        }
                    }
                } catch (SQLException e) {
                    ctx.isDcGlobalAndUniversalAdminsInitialized = false;
                    logDiagnosticInfo(Level.FINE, "exception", e);
                    throw new DataAccessException (e);
                }

                try {
                    // Log the discovered context
                    if(s_logger.isLoggable(Level.FINE) || diagnosticLoggable(Level.FINE))
                    {
                        String subscriptionList = "";
                        if(ctx.serviceAdminSubscriptions != null && ctx.serviceAdminSubscriptions.size() > 0) {
                            subscriptionList = StringUtils.collectionToCommaDelimitedString(ctx.serviceAdminSubscriptions);
                        }

                        String adminCesiList = "";
                        if(ctx.adminCreditEntitlementServiceInstances != null && ctx.adminCreditEntitlementServiceInstances.size() > 0) {
                            adminCesiList = StringUtils.collectionToCommaDelimitedString(ctx.adminCreditEntitlementServiceInstances);
                        }

                        String userCesiList = "";
                        if(ctx.userCreditEntitlementServiceInstances != null && ctx.userCreditEntitlementServiceInstances.size() > 0) {
                            userCesiList = StringUtils.collectionToCommaDelimitedString(ctx.userCreditEntitlementServiceInstances);
                        }

                        String adminCsiList = "";
                        if(ctx.adminCreditServiceInstances != null && ctx.adminCreditServiceInstances.size() > 0) {
                            adminCsiList = StringUtils.collectionToCommaDelimitedString(ctx.adminCreditServiceInstances);
                        }

                        String userCsiList = "";
                        if(ctx.userCreditServiceInstances != null && ctx.userCreditServiceInstances.size() > 0) {
                            userCsiList = StringUtils.collectionToCommaDelimitedString(ctx.userCreditServiceInstances);
                        }

                        String customerZoneDomainIdList = "";
                        if(ctx.customerZoneDomainIds != null && ctx.customerZoneDomainIds.size() > 0) {
                            customerZoneDomainIdList = StringUtils.collectionToCommaDelimitedString(ctx.customerZoneDomainIds);
                        }

                        String msg = "IdentityDomainName: " + ctx.identityDomainName +
                        ", IdentityDomainId: " + ctx.identityDomainId + ", CustomerZone: " + ctx.customerZone + ", resourceIdentityDomain: " + ctx.resourceIdentityDomain +
                        ", isIdentityDomainAdmin: " + ctx.isIdentityDomainAdmin +
                        ", currentUserName: " + (ctx.currentUser == null ? "null" : ctx.currentUser.getName()) +
                        ", serviceAdminSubscriptions: " + subscriptionList +
                        ", adminCreditEntitlementServiceInstances: " + adminCesiList +
                        ", userCreditEntitlementServiceInstances: " + userCesiList +
                        ", adminCreditServiceInstances: " + adminCsiList +
                        ", userCreditServiceInstances: " + userCsiList +
                        ", roles: " + getUserRolesString(ctx.userRoles) +
                        ", customerZoneDomainIds: " + customerZoneDomainIdList +
                        ", initMode: " + ctx.initMode;

                        logDiagnosticInfo(Level.FINE,msg);
                    }
                }
                catch (Exception e) {
                    s_logger.log(Level.WARNING,"logging exception",e);
                }
                //save our work to the cache
                synchronized (contextCache) {
                    // Stores a shallow copy. Later changes to this request's scalar fields do not
                    // reach the cache, but the collections are shared objects.
                    contextCache.put (ctx.getKey(), ctx.copy());
                }
            }
            finally {
                logDiagnosticInfo(Level.FINE,"discoverDcGlobalAndUniversalAdmins end " + (System.currentTimeMillis() - start) + "ms");
            }
        }
        else if(ctx.initMode == null && ctx.identityDomainName == null) {
            ctx.initMode = TraMode.CENTRAL.toString();
        }
    }

    public void setUserAgent(String userAgent) {
        init().userAgent = userAgent;
    }
    public String getUserAgent() {
        return init().userAgent;
    }

    /**
     * The zone feeds both getTraMode and the cache key. Changing it after discovery has run does
     * not rerun discovery.
     */
    public void setCustomerZone(String customerZone) {
        init().customerZone = customerZone;
    }
    public String getCustomerZone() {
        return init().customerZone;
    }

    /**
     * Plain mutable holder whose fields are read and written directly by the outer class.
     * Instances are created by init, by doAsOps and by copy.
     */
    private static class Context {
        /**
         * Set by the instance initializer when the object is built, so copies and operator
         * contexts get a fresh time unless the value is copied explicitly.
         */
        long requestStart;
        Principal currentUser = null;
        String identityDomainName = null;
        String resourceIdentityDomain = null;
        String identityDomainId = null;
        String identityDomainAdminUserName = null;
        String identityDomainCreditAccountId = null;
        String customerZone = null;
        String method = null;
        Collection<String> serviceAdminSubscriptions = null;
        Collection<String> adminCreditEntitlementServiceInstances = null;
        Collection<String> userCreditEntitlementServiceInstances = null;
        Collection<String> adminCreditServiceInstances = null;
        Collection<String> userCreditServiceInstances = null;
        Collection<String> adminEntitlements = null;
        Collection<String> serviceAdminEntitlements = null;
        Collection<String> customerZoneDomainIds = null;
        Collection<String> customerZoneDomainNames = null;
        /**
         * Filled by the IDM universal pass with zone domains that returned no role list, and read
         * by the partial universal fallback.
         */
        Collection<String> fallbackCustomerZoneDomainNames = null;
        Collection<Locale> acceptLanguages = null;
        String contentLanguage = null;
        /**
         * Null means discovery did not run or no path set it. Callers that unbox the value must
         * allow for null.
         */
        Boolean isIdentityDomainAdmin = null;
        RestUserRole[] userRoles = null;
        String appId = null;
        String userAgent = null;
        LinkedList<String> diagnosticInfo = null;
        Level diagnosticInfoLevel = null;
        /**
         * Maximum number of stored diagnostic lines. Once the limit is reached, each new line
         * evicts the oldest one.
         */
        int diagnosticInfoMax = 100;
        String diagnosticInfoRegEx = null;
        String diagnosticInfoRegExExclude = null;
        /**
         * Set to true at the start of discovery and cleared again only to trigger the table
         * fallback or to allow a retry after an SQL failure. It is also true in every operator
         * context.
         */
        boolean isDcGlobalAndUniversalAdminsInitialized = false;
        String initMode = null;

        {
            requestStart = System.currentTimeMillis();
        }

        /**
         * Shallow copy used for the cache. Collections and the principal are shared by reference,
         * requestStart is new, and the diagnostic fields are left at their defaults.
         */
        public Context copy () {
            Context c = new Context();
            c.currentUser = this.currentUser;
            c.identityDomainName = this.identityDomainName;
            c.resourceIdentityDomain = this.resourceIdentityDomain;
            c.identityDomainId = this.identityDomainId;
            c.identityDomainAdminUserName = this.identityDomainAdminUserName;
            c.identityDomainCreditAccountId = this.identityDomainCreditAccountId;
            c.customerZone = this.customerZone;
            c.method = this.method;
            c.serviceAdminSubscriptions = this.serviceAdminSubscriptions;
            c.adminCreditEntitlementServiceInstances = this.adminCreditEntitlementServiceInstances;
            c.userCreditEntitlementServiceInstances = this.userCreditEntitlementServiceInstances;
            c.adminCreditServiceInstances = this.adminCreditServiceInstances;
            c.userCreditServiceInstances = this.userCreditServiceInstances;
            c.adminEntitlements = this.adminEntitlements;
            c.serviceAdminEntitlements = this.serviceAdminEntitlements;
            c.customerZoneDomainIds = this.customerZoneDomainIds;
            c.customerZoneDomainNames = this.customerZoneDomainNames;
            c.fallbackCustomerZoneDomainNames = this.fallbackCustomerZoneDomainNames;
            c.acceptLanguages = this.acceptLanguages;
            c.contentLanguage = this.contentLanguage;
            c.isIdentityDomainAdmin = this.isIdentityDomainAdmin;
            c.userRoles = this.userRoles;
            c.appId = this.appId;
            c.userAgent = this.userAgent;
            c.isDcGlobalAndUniversalAdminsInitialized = this.isDcGlobalAndUniversalAdminsInitialized;
            c.initMode = this.initMode;
            return c;
        }

        /**
         * Takes only the outputs of discovery plus the flag and mode, so the receiving request
         * keeps its own user, roles, languages, diagnostics and start time.
         */
        public void setDiscoveredInformationFrom (Context c) {
            this.identityDomainId = c.identityDomainId;
            this.identityDomainAdminUserName = c.identityDomainAdminUserName;
            this.identityDomainCreditAccountId = c.identityDomainCreditAccountId;
            this.serviceAdminSubscriptions = c.serviceAdminSubscriptions;
            this.adminCreditEntitlementServiceInstances = c.adminCreditEntitlementServiceInstances;
            this.userCreditEntitlementServiceInstances = c.userCreditEntitlementServiceInstances;
            this.adminCreditServiceInstances = c.adminCreditServiceInstances;
            this.userCreditServiceInstances = c.userCreditServiceInstances;
            this.adminEntitlements = c.adminEntitlements;
            this.serviceAdminEntitlements = c.serviceAdminEntitlements;
            this.customerZoneDomainIds = c.customerZoneDomainIds;
            this.customerZoneDomainNames = c.customerZoneDomainNames;
            this.fallbackCustomerZoneDomainNames = c.fallbackCustomerZoneDomainNames;
            this.isIdentityDomainAdmin = c.isIdentityDomainAdmin;
            this.isDcGlobalAndUniversalAdminsInitialized = c.isDcGlobalAndUniversalAdminsInitialized;
            this.initMode = c.initMode;
        }

        /**
         * For example, app id "a", user "bob", domain "d1" and no zone give "a:bob:d1:null". A
         * null user throws, which is why discovery checks for a user first.
         */
        public String getKey () {
            return appId + ":" +
                currentUser.getName() + ":" +
                identityDomainName + ":" +
                customerZone;
        }
    }

    /**
     * Measured from the context's requestStart, which is set at construction or by
     * resetRequestStart.
     */
    public long getRequestElapsedMillis() {
    	return System.currentTimeMillis() - init().requestStart;
    }

    public void setAppId(String appId) {
        init().appId = appId;
    }
    public String getAppId() {
        return init().appId;
    }

    /**
     * Starts a new empty line list, dropping any earlier lines. A null level becomes INFO. The
     * starting line is logged at FINE, so it is kept only when the chosen level is FINE or lower.
     * For example, with INFO (800) the FINE line (500) is not stored.
     */
    public void enableDiagnosticInfo(Level level, int max, String regex, String regexExclude) {
        Context ctx = init();
        ctx.diagnosticInfo = new LinkedList<String>();
        ctx.diagnosticInfoLevel = level == null ? Level.INFO : level;
        ctx.diagnosticInfoRegEx = regex;
        ctx.diagnosticInfoRegExExclude = regexExclude;
        ctx.diagnosticInfoMax = max;

        // The timestamp uses the UTC calendar from DataUtils, in compact form with a literal T and
        // Z, and the server name is read from a system property.
        DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        df.setCalendar(DataUtils.getUtcCalendar());

        logDiagnosticInfo(Level.FINE, "Starting diagnosticInfoLog at " + df.format(new Date()) +
                          ", wls name: " + System.getProperty("weblogic.Name"));
    }
    /**
     * Returns every diagnostic setting to its default, so logDiagnosticInfo stops storing lines
     * because the list is null.
     */
    public void resetDiagnosticInfo() {
        Context ctx = init();
        ctx.diagnosticInfo = null;
        ctx.diagnosticInfoLevel = null;
        ctx.diagnosticInfoRegEx = null;
        ctx.diagnosticInfoRegExExclude = null;
        ctx.diagnosticInfoMax = 100;
    }

    /**
     * Logs the total elapsed time first, so that line is included when it passes the filters. Each
     * entry is followed by the two characters backslash and n, not a line break. The result is
     * null when diagnostics are off or when something throws.
     */
    public String getDiagnosticInfoAsString() {
        try {
            logDiagnosticInfo(Level.FINE, "Total elapsed: " + getRequestElapsedMillis() + "ms");
            Context ctx = init();
            StringBuilder sb = null;
            List<String> diagInfoList = ctx.diagnosticInfo;
            if (diagInfoList != null) {
                sb = new StringBuilder();
                for (String di : diagInfoList) {
                    sb.append(di + "\\n");
                }
            }
            return sb == null ? null : sb.toString();
        }
        catch (Exception e) {
            s_logger.log(Level.WARNING, "getDiagnosticInfoAsString exception: " + e, e);
            return null;
        }
    }

    /**
     * True when the JUL logger accepts the level or when the level reaches the request's
     * diagnostic threshold. For example, with the threshold at FINE (500), asking about FINEST
     * (300) is true only if the logger itself accepts FINEST.
     */
    public boolean diagnosticLoggable (Level level) {
        Context ctx = init();
        return (
                   // Log it at the high level if logger is loggable
                   s_logger.isLoggable(level)

                   ||

                   // or the input level is >= the diagnostic info level
                   (level != null &&
                    ctx.diagnosticInfoLevel != null &&
                    level.intValue() >= ctx.diagnosticInfoLevel.intValue())
               );
    }

    /**
     * Appends the stack trace after a newline, which the two-argument overload then escapes into a
     * literal backslash-n.
     */
    public void logDiagnosticInfo (Level level,
                                   String s,
                                   Throwable t) {
        logDiagnosticInfo(level, s + "\n" +  DataUtils.stackTraceToString(t));
    }

    /**
     * Every message goes to the JUL logger first. It is also stored when a list exists, the level
     * reaches the threshold, the include regex matches the whole string and the exclude regex does
     * not. At the limit, the oldest line is removed first. For example, with a limit of 100 and
     * 100 stored lines, the size stays at 100.
     */
    public void logDiagnosticInfo(Level level, String s) {
        s_logger.log(level, s);
        Context ctx = init();
        LinkedList<String> di = ctx.diagnosticInfo;
        if (di != null &&
            ctx.diagnosticInfoLevel != null &&
            level.intValue() >= ctx.diagnosticInfoLevel.intValue() &&
            (ctx.diagnosticInfoRegEx == null || s.matches(ctx.diagnosticInfoRegEx)) &&
            (ctx.diagnosticInfoRegExExclude == null || s.matches(ctx.diagnosticInfoRegExExclude) == false)
           ) {
            if (di.size() + 1 > ctx.diagnosticInfoMax) {
                di.removeFirst();
            }
            // Newlines are escaped before non-printable characters are removed, otherwise they
            // would be deleted. Java's \p{Print} class covers printable ASCII only, so accented or
            // other non-ASCII letters are removed as well.
            di.add(String.format("%7s", level.toString()) + ":"
                   + String.format("%7s", getRequestElapsedMillis()) + "ms:"
                   + s.replace("\n", "\\n")
                        .replaceAll("\\P{Print}",""));
        }
    }
}
