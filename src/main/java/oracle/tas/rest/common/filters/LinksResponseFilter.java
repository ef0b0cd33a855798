/*
 * Adds hypermedia links to REST response entities. The request filter stores the request, a
 * version taken from the fourth path segment and an identity domain taken from the first path
 * segment in a per-thread LinkContext. The response filter looks up a LinkSetter by the entity's
 * exact class and calls setLinks at depth 0. setLinks fills path placeholders from the object's
 * getters to build canonical, previous and next links, then recurses through the object's getter
 * results. The response filter also sets language and diagnostic headers and clears the
 * thread-local, so both filters must run on the same thread, request filter first. Subclasses
 * supply the class-to-setter map.
 */
package oracle.tas.rest.common.filters;

import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.common.utils.RestUserRole;

public abstract class LinksResponseFilter implements ContainerRequestFilter, ContainerResponseFilter {
    
    protected static final Logger s_logger = Logger.getLogger(LinksResponseFilter.class.getName());
    
    /**
     * Has no path template, so buildPath returns null and the object itself gets no links, but
     * setLinks still walks its getters. Nested objects with no registered setter are handed to
     * this one.
     */
    protected LinkSetter fallBackLinkSetter = new DefaultLinkSetter(this, null);
    /**
     * The most recently constructed filter. It is read and written only through the two
     * synchronized static accessors at the end of the class.
     */
    private static LinksResponseFilter currentLinksResponseFilter = null;
    
    /**
     * Holds one LinkContext per thread. filter(ContainerRequest) replaces it for each request, the
     * link setters read it while the response filter runs on the same thread, and the response
     * filter then removes it.
     */
    private static ThreadLocal<LinkContext> linkContextThreadLocal = new ThreadLocal<LinkContext>();
    /**
     * Puts a LinkContext with no request on the constructing thread; buildPath returns null for
     * such a context, so no links are built from it until the request filter replaces it.
     */
    public LinksResponseFilter() {
        linkContextThreadLocal.set(new LinkContext());
        setCurrentLinksResponseFilter(this);
    }
    
    
    /**
     * setLinks returns the object to use from then on, and depth counts nesting from the response
     * entity at 0. The other two methods map a canonical link string back onto a template and a
     * POJO.
     */
    public static interface LinkSetter<O> {
        public O setLinks(O o, int depth);
        public boolean matchesCanonicalLink(String s);
        public void setArgsFromCanonicalLink(String s, Object pojo);
    }

    /**
     * Keys are compared with getClass() of each object, so a subclass of a registered class
     * matches only if it has its own entry. This map is consulted for the entity and again for
     * every nested getter result.
     */
    public abstract Map<Class, LinkSetter> getLinkSetters();
    
    @Override
    public ContainerResponse filter(ContainerRequest containerRequest, ContainerResponse containerResponse) {
        RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "LinksResponseFilter response: " + containerRequest.getAbsolutePath());
        Object o = containerResponse.getEntity();
        if (o != null) {
            // With no setter for the entity's exact class, the entity goes out unchanged, but the
            // header steps below still run.
            LinkSetter ls = getLinkSetters().get(o.getClass());
            if (ls != null) {
                // The setter's return value replaces the entity.
                containerResponse.setEntity(ls.setLinks(o, 0));
            }
            try {
                // Language headers are added only when there is an entity and a content language.
                // Any failure here is logged at FINEST and does not stop the response.
                String contentLanguage = RestUserContext.getInstance().getContentLanguage();
                if (contentLanguage != null) {
                    containerResponse.getHttpHeaders().putSingle("Vary", "Accept-Language");
                    containerResponse.getHttpHeaders().putSingle("Content-Language", contentLanguage);
                }
            } catch (Exception e1) {
                RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "exceptio setting language:" + e1);
            }
        }
        try {
            // Runs even for a null entity, so responses without a body still carry the diagnostic
            // header.
            String diagInfo = RestUserContext.getInstance().getDiagnosticInfoAsString();
            if (diagInfo != null) {
                containerResponse.getHttpHeaders().putSingle("X-Oracle-TraDiagnostic", diagInfo);
            }
        } catch (RuntimeException e) {
            s_logger.log(Level.WARNING, "diag exception " + e, e);
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "diag exception " + e, e);
        }

        // the request is done with, so a pooled thread keeps no hold on it
        linkContextThreadLocal.remove();
        return containerResponse;
    }

    /**
     * Sets the REST api link for the POJO
     *
     * @param o  POJO
     * @param m  method name
     * @param uriBuilder REST API URL builder, e.g. URL with the request parameters 
     * @param containerRequest 
     * @param overrideValues overrides for query params, used for pagination
     * @param persistRequestParameters if true append query parameters from request
     */
    public static void setLinkWithQueryParams(Object o, String m, UriBuilder uriBuilder, ContainerRequest containerRequest, 
            MultivaluedMap<String, String> overrideValues, boolean persistRequestParameters) {
        // With persistRequestParameters, every value of every request query parameter is copied
        // onto the builder. Each override key then replaces all values for that key; because
        // replaceQueryParam is called once per value, the last non-null value wins. With a null
        // request, neither the copy nor the overrides happen, and the link is built from the
        // builder as given. A missing public setter named m is logged at FINEST and nothing is
        // set.
        try {
            if (containerRequest != null) {
                // set the query params
                if (persistRequestParameters) {
                    MultivaluedMap<String, String> params = containerRequest.getQueryParameters();
                    // set the original query params on the link.
                    for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                        for (String val : entry.getValue())
                        uriBuilder.queryParam(entry.getKey(), val);
                    }
                }
                for (Map.Entry<String, List<String>> entry : overrideValues.entrySet()) {
                    for (String val : overrideValues.get(entry.getKey())) {
                        if (val != null) {
                            uriBuilder.replaceQueryParam(entry.getKey(), val);
                        }
                    }                    
                }
            }            
            // getMethod finds only public methods, so the setter must be public and take exactly
            // one String.
            Method setter = o.getClass().getMethod(m, String.class);
            setter.invoke(o, uriToString(uriBuilder.build().normalize()));
        } catch (IllegalAccessException iae) {
            s_logger.log(Level.WARNING, "IllegalAccessException", iae);
        } catch (InvocationTargetException ite) {
            s_logger.log(Level.WARNING, "IllegalAccessException", ite);
        } catch (NoSuchMethodException nsme) {
            // ignore
            s_logger.log(Level.FINEST, m + ".NoSuchMethodException:" + nsme);
        }           
    }
    
    private static String uriToString(URI uri) {
        String query = "";
        if (uri.getRawQuery() != null) {
            query = "?" + uri.getRawQuery();
        }
        return uri.getRawPath() + query; 
    }
    
    

    /**
     * Sets the canonical link for the POJO, used only if the canonical link isn't already set
     *
     * @param o  POJO
     * @param uriBuilder REST API URL builder, e.g. URL with the request parameters 
     */
    public static void setCanonicalLink(Object o, UriBuilder uriBuilder) {
        // Returns early only when getCanonicalLink exists and returns non-null. A missing or
        // failing getter falls through, so the setter is still tried.
        try {
            Method getCanonicalLink = o.getClass().getMethod("getCanonicalLink");
            if (getCanonicalLink.invoke(o) != null) {
                return;
            }
        } catch (IllegalAccessException iae) {
            s_logger.log(Level.WARNING, "IllegalAccessException", iae);
        } catch (InvocationTargetException ite) {
            s_logger.log(Level.WARNING, "IllegalAccessException", ite);
        } catch (NoSuchMethodException nsme) {
            // ignore
            s_logger.log(Level.FINEST, "getCanonicalLink.NoSuchMethodException:" + nsme);
        }        
        
        try {
            Method setCanonicalLink = o.getClass().getMethod("setCanonicalLink", String.class);
            // By this point setLinks has already added any resource filter query parameters to
            // this builder, so the canonical link includes them but no pagination parameters.
            setCanonicalLink.invoke(o, uriToString(uriBuilder.build().normalize()));
        } catch (IllegalAccessException iae) {
            s_logger.log(Level.WARNING, "IllegalAccessException", iae);
        } catch (InvocationTargetException ite) {
            s_logger.log(Level.WARNING, "IllegalAccessException", ite);
        } catch (NoSuchMethodException nsme) {
            // ignore
            s_logger.log(Level.FINEST, "setCanonicalLink.NoSuchMethodException:" + nsme);
        }           
    }    

    
    /**
     * Builds links from a path template whose {name} placeholders are filled from the target
     * object, and can parse a matching link back into setter calls on a POJO.
     */
    public abstract static class DefaultAbstractLinkSetter<O> implements LinkSetter<O> {

        private LinksResponseFilter filter;
        private String pathTemplate;
        /**
         * The template split on "/", used by setArgsFromCanonicalLink to line up each placeholder
         * with the token at the same position in a link.
         */
        private String[] pathTemplateTokens;
        /**
         * The template with each placeholder replaced by one non-slash segment.
         */
        private Pattern pathMatchRegExp;
        /**
         * Placeholders including their braces, such as "{id}"; buildPath must resolve every one or
         * it builds no path.
         */
        private Set<String> args;
        /**
         * When true, an unresolved identity domain falls back to ".common" instead of abandoning
         * the links.
         */
        private boolean isCommon = false;
        
        public DefaultAbstractLinkSetter(LinksResponseFilter filter, String pathTemplate) {
            this(filter, pathTemplate, false);
        }      
        public DefaultAbstractLinkSetter(LinksResponseFilter filter, String pathTemplate, boolean isCommon) {
            this.isCommon = isCommon;
            this.filter = filter;
            this.pathTemplate = pathTemplate;
            if (pathTemplate != null) {
                this.pathTemplateTokens = pathTemplate.split("/");
                // Example: "{identityDomainName}/x/{versionId}/items/{id}" compiles to
                // "[^/]+/x/[^/]+/items/[^/]+", so each placeholder matches exactly one path
                // segment.
                pathMatchRegExp = Pattern.compile(pathTemplate.replaceAll("\\{[^}]+\\}", "[^/]+"));
            }
            // A set, so a placeholder repeated in the template counts once; buildPath's replace
            // still substitutes every occurrence.
            args = new HashSet<String>();
            if (pathTemplate != null) {
                Matcher m = argMatcher.matcher(pathTemplate);
                while (m.find()) {
                    args.add(m.group());
                }
            }
        }
        @Override
        public boolean matchesCanonicalLink(String s) {
            if (pathMatchRegExp == null) {
                return false;
            }
            if (pathMatchRegExp.matcher(s).matches()) {}
            return pathMatchRegExp.matcher(s).matches();
        }
        @Override
        public void setArgsFromCanonicalLink(String canonicalLink, Object pojo) {
            if (pathTemplateTokens == null) {
                return;
            }
            String[] canonicalLinkTokens = canonicalLink.split("/");
            if (canonicalLinkTokens.length != pathTemplateTokens.length) {
                throw new IllegalArgumentException("Canonical link: " + canonicalLink + " does not match pathTemplate: " + pathTemplate);
            }
            for (int i = 0; i < pathTemplateTokens.length; i++) {
                if (pathTemplateTokens[i].matches("\\{[^}]+\\}")) {
                    // assumes a set<Arg> method taking a single String arg
                    String methodName = "set" + Character.toUpperCase(pathTemplateTokens[i].charAt(1)) + pathTemplateTokens[i].substring(2, pathTemplateTokens[i].length() - 1);
                    String value = canonicalLinkTokens[i];
                    try {
                        Method m = pojo.getClass().getMethod(methodName, String.class);
                        m.invoke(pojo, value); 
                        
                    } catch (Exception e) {
                        RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "methodName:" + methodName + ", " + e);
                    } 
                }
            }
        }
        
        /**
         * Returns null when there is no template, no request context, no identity domain to use,
         * any unresolved argument or a failing getter. A null path means no self, paging or
         * canonical links.
         */
        private String buildPath(O o) {
            // Example: with template "{identityDomainName}/v/{versionId}/items/{id}", request
            // segments acme/a/b/v2, and getId returning 42, the result is "acme/v/v2/items/42".
            LinkContext linkContext = linkContextThreadLocal.get();
            if (pathTemplate == null || linkContext == null || linkContext.getContainerRequest() == null) {
                return null;
            }
            Map<String, String> params = new HashMap<String, String>();
            Method[] methods = o.getClass().getMethods();
            String path = pathTemplate;
            try {                
                for (String arg : args) {
                    // The version from the request path wins over getId; "v1" is used only when
                    // both are null.
                    if (arg.equals("{versionId}")) {
                        // use the request version, else try getId
                        String v = linkContext.getCurrentVersion();
                        if (v == null) {
                            try {
                                Method m = o.getClass().getMethod("getId");
                                v = Objects.toString(m.invoke(o), null);
                            } catch (IllegalAccessException iae) {
                                RestUserContext.getInstance().logDiagnosticInfo(Level.WARNING, "IllegalAccessException " + iae);
                            } catch (InvocationTargetException ite) {
                                RestUserContext.getInstance().logDiagnosticInfo(Level.WARNING, "IllegalAccessException " + ite);
                            } catch (NoSuchMethodException nse) {
                                // ignore
                                RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "NoSuchMethodException " + nse);
                            }
                        }
                        if (v == null) {
                            // default to "v1";
                            v = "v1";
                        }
                        params.put(arg, v);
                    } else if (arg.equals("{identityDomainName}")) {
                        // The first path segment wins. Without it, ".common" is used in CENTRAL
                        // mode, for CONTRIBUTOR_BASIC users or for setters built with isCommon.
                        if (linkContext.getResourceIdentityDomain() != null) {
                            params.put(arg, linkContext.getResourceIdentityDomain());
                        } else if (RestUserContext.getInstance().getTraMode() == RestUserContext.TraMode.CENTRAL
                                || RestUserContext.getInstance().hasRole(RestUserRole.CONTRIBUTOR_BASIC)
                                || isCommon) {
                            params.put(arg, ".common");
                        } else {
                            // no identity domain available, can't set links
                            RestUserContext.getInstance().logDiagnosticInfo(Level.FINE, "X-Oracle-IdentityDomain is missing, cannot set links");
                            return null;
                        }                      
                    } else {
                        // The match ignores case, so "{id}" matches getId or getID. If several
                        // no-arg getters match, the last one returning non-null sets the value,
                        // and a null result leaves the placeholder unresolved.
                        String getterName = "get" + arg.substring(1, arg.length() - 1);
                        for (Method method : methods) {
                            if (method.getName().equalsIgnoreCase(getterName) && method.getParameterTypes().length == 0) {
                                Object oid = method.invoke(o);
                                if (oid != null) {
                                    params.put(arg, oid.toString());
                                }
                            }
                        }  
                    }                    
                }
                // ensure that all the named parameters where set
                if (args.size() != params.size()) {
                    // params keys are always drawn from args, so equal sizes mean every
                    // placeholder got a value.
                    RestUserContext.getInstance().logDiagnosticInfo(Level.FINE,
                            "Not all parameters in the path template could be found, not generating the path for " +
                                 pathTemplate);
                    for (String arg : args) {
                        RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "arg:" + arg);
                    }
                    for (String name : params.keySet()) {
                        RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "param name:" +
                                name + "=" + params.get(name));
                    }
                    return null;
                }
                // Plain substring replacement; values are inserted as their toString text.
                for (Map.Entry<String, String> entry : params.entrySet() ) {
                    path = path.replace(entry.getKey(), entry.getValue());
                }            
            } catch (IllegalAccessException iae) {
                s_logger.log(Level.WARNING, "IllegalAccessException", iae);
                return null;
            } catch (InvocationTargetException ite) {
                s_logger.log(Level.WARNING, "IllegalAccessException", ite);
                return null;
            }                
            return path;
        }

        /**
         * Adds the object's ResourceFilter entries as query parameters to the builder it is given.
         * setLinks calls this before pagination, so both paging links and the canonical link carry
         * these parameters.
         */
        private void addResourceFilter(O o, UriBuilder builder) {
            // check if o has a ResourceFilter field, if yes, add the query strings
            try {
                Method m = o.getClass().getMethod("getResourceFilter");
                Object rf = m.invoke(o);
                // The instanceof test alone also excludes null.
                if (rf != null && rf instanceof ResourceFilter) {
                    ((ResourceFilter)rf).applyFilter(builder);
                }
            } catch (IllegalAccessException iae) {
                s_logger.log(Level.WARNING, "IllegalAccessException", iae);
            } catch (InvocationTargetException ite) {
                s_logger.log(Level.WARNING, "IllegalAccessException", ite);
            } catch (NoSuchMethodException nse) {
                // ignore
                s_logger.log(Level.FINEST, "addResourceFilter.NoSuchMethodException:" + nse);
            }
        }
        
        /**
         * All three of getOffset, getLimit and getHasMore must exist. A missing one throws before
         * any link is set, so no paging links are added. Non-Integer or Long values keep the
         * defaults of offset 0 and limit 10, and non-Boolean hasMore stays false.
         */
        private void addPagination(O o, UriBuilder builder, int depth) {
            try {
                RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "addPagination, " + o.getClass().getName() + ":" + depth);
                // Reached only after buildPath returned a path, which requires this context and
                // its request to be non-null.
                ContainerRequest containerRequest = linkContextThreadLocal.get().getContainerRequest();
                long offset = 0;
                long limit = 10;
                boolean hasMore = false;
                
                Method getOffset = o.getClass().getMethod("getOffset");
                Object offsetVal = getOffset.invoke(o);
                if (offsetVal != null) {
                    if (offsetVal instanceof Integer) {
                        offset = (Integer)offsetVal;
                    } else if (offsetVal instanceof Long) {
                        offset = (Long)offsetVal;
                    }
                }
                
                Method getLimit = o.getClass().getMethod("getLimit");
                Object limitVal = getLimit.invoke(o);
                if (limitVal != null) {
                    if (limitVal instanceof Integer) {
                        limit = (Integer)limitVal;
                    } else if (limitVal instanceof Long) {
                        limit = (Long)limitVal;
                    }
                }                
                
                Method getHasMore = o.getClass().getMethod("getHasMore");
                Object hasMoreVal = getHasMore.invoke(o);
                if (hasMoreVal != null) {
                    if (hasMoreVal instanceof Boolean) {
                        hasMore = (Boolean)hasMoreVal;
                    }
                }         
                
                // set prev link if offset != 0
                if (offset != 0) {
                    MultivaluedMap<String, String> overrideValues = new MultivaluedMapImpl();
                    // Clamped at zero. For example, offset 25 and limit 10 give 15, while offset 5
                    // and limit 10 give 0.
                    long prevOffset = Math.max(0, offset - limit); 
                    overrideValues.putSingle("offset", "" + prevOffset);
                    overrideValues.putSingle("limit", "" +  limit);
                    // Request query parameters are copied only at depth 0, so nested objects don't
                    // inherit the top-level query. Each link works on a clone, so the previous and
                    // next links don't leak parameters into each other or into the canonical link.
                    setLinkWithQueryParams(o, "setPreviousLink", builder.clone(), containerRequest, 
                            overrideValues, (depth == 0));
                }
                
                if (hasMore) {
                    MultivaluedMap<String, String> overrideValues = new MultivaluedMapImpl();
                    // For example, offset 25 and limit 10 give a next offset of 35. No upper bound
                    // is checked; hasMore alone decides whether the link is made.
                    long nextOffset = offset + limit;
                    overrideValues.putSingle("offset", "" + nextOffset);
                    overrideValues.putSingle("limit", "" + limit);
                    setLinkWithQueryParams(o, "setNextLink", builder.clone(), containerRequest, 
                            overrideValues, (depth == 0));
                }
                
                
            } catch (IllegalAccessException iae) {
                s_logger.log(Level.WARNING, "IllegalAccessException", iae);
            } catch (InvocationTargetException ite) {
                s_logger.log(Level.WARNING, "IllegalAccessException", ite);
            } catch (NoSuchMethodException nse) {
                // ignore
                s_logger.log(Level.FINEST, "addPagination.NoSuchMethodException:" + nse);
            }
        }
        
        @Override
        public O setLinks(O o, int depth) {
            if (o == null) {
                return o;
            }
            // A getter cycle would otherwise recurse without end. The exception is not caught by
            // the catch blocks here or by the response filter, so it propagates out of setLinks.
            if (depth >= 10) {
                throw new RuntimeException("POJOs too deep, circular reference?");
            }
            
            LinksResponseFilter filter = this.filter;
            ContainerRequest containerRequest = linkContextThreadLocal.get().getContainerRequest();
            
            // set the link for this item, if a path can be built for it
            
            String path = buildPath(o);
            
            if (path != null) {
                RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "Setting links for:"
                        + o.getClass().getName() +
                        ", PATH:"           
                        +path);
                // build the URI
                UriBuilder builder = containerRequest.getBaseUriBuilder().path(path);
                // The order matters: filter parameters go on the shared builder first, paging uses
                // clones of it, and the canonical link is built last from the builder without
                // paging parameters.
                addResourceFilter(o, builder);
                addPagination(o, builder, depth);
                setCanonicalLink(o, builder);
            } else {
                RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "Not setting links for:"
                    + o.getClass().getName() +
                    " path is null");
            }
           
            // set links for the attributes
            Method[] methods = o.getClass().getMethods();
            // Getters are actually invoked, including inherited ones, so any side effects in them
            // run here. Maps and arrays are not Collections and are not walked into.
            for (Method method : methods) {
                if (method.getParameterTypes().length == 0 && method.getName().startsWith("get")) {
                    if (Collection.class.isAssignableFrom(method.getReturnType())) {
                        // if it's a collection iterate and invoke
                        try {
                            Collection c = (Collection)method.invoke(o);
                            if (c != null) {
                                for (Object item : c) { 
                                    // Unlike single values, collection items with no registered
                                    // setter always go to the fallback, whatever their
                                    // annotations. Null items reach the fallback and are returned
                                    // unchanged at once.
                                    LinkSetter ls = item == null ? null : filter.getLinkSetters().get(item.getClass());
                                    if (ls != null) {
                                        ls.setLinks(item, depth+1);
                                    } else {
                                        filter.fallBackLinkSetter.setLinks(item, depth + 1);
                                    }
                                }
                            }
                        } catch (IllegalAccessException iae) {
                            s_logger.log(Level.WARNING, "IllegalAccessException", iae);
                        } catch (InvocationTargetException ite) {
                            s_logger.log(Level.WARNING, "IllegalAccessException", ite);
                        }
                    } else {
                        try {
                            Object obj = method.invoke(o);
                            if (obj != null) {
                                LinkSetter ls = filter.getLinkSetters().get(obj.getClass());
                                if (ls != null) {
                                    ls.setLinks(obj, depth+1);
                                } else {
                                    // fall back to the default setter for XmlRootElement POJOs
                                    if (obj.getClass().getAnnotation(XmlRootElement.class) != null) {
                                        filter.fallBackLinkSetter.setLinks(obj, depth + 1);
                                    }
                                }
                            }
                        } catch (IllegalAccessException iae) {
                            s_logger.log(Level.WARNING, "IllegalAccessException", iae);
                        } catch (InvocationTargetException ite) {
                            s_logger.log(Level.WARNING, "IllegalAccessException", ite);
                        }                        
                    }
                }
            }          
            
            return o;
        }

        /**
         * The lazy quantifier makes each {...} a separate match, so "{a}/{b}" yields "{a}" and
         * "{b}" rather than one span.
         */
        private static Pattern argMatcher = Pattern.compile("\\{.*?\\}");
        
    }    
    
    /**
     * Concrete setter for any object type; with a null template it only walks nested objects, as
     * the fallback does.
     */
    public static class DefaultLinkSetter extends DefaultAbstractLinkSetter<Object> {

        public DefaultLinkSetter(LinksResponseFilter filter, String pathTemplate) {
            super(filter, pathTemplate);
        }
        public DefaultLinkSetter(LinksResponseFilter filter, String pathTemplate, boolean isCommon) {
            super(filter, pathTemplate, isCommon);
        }
    }

    @Override
    public ContainerRequest filter(ContainerRequest containerRequest) {
        RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "LinksResponseFilter req begin");
        try {
            LinkContext lc = new LinkContext();
            lc.setContainerRequest(containerRequest);
            List<PathSegment> segs = containerRequest.getPathSegments();

            if (segs != null && segs.size() >= 4 && segs.get(3).getPath().trim().length() > 0) {
                lc.setCurrentVersion(segs.get(3).getPath());
            }
            
            String resIdDom = null;
            if (segs != null && segs.size() >= 1 && segs.get(0).getPath().trim().length() > 0) {
                resIdDom = segs.get(0).getPath();
            }
            
            if (resIdDom != null) {
                lc.setResourceIdentityDomain(resIdDom);            
            }
                        
            // Replaces any context left on this thread, so a previous request's values are not
            // reused.
            linkContextThreadLocal.set(lc); 
            return containerRequest;
        } finally {
            RestUserContext.getInstance().logDiagnosticInfo(Level.FINEST, "LinksResponseFilter req end");
        }
        
    }
    
    
    /**
     * Holds query parameters that setLinks adds to an object's links. Each key holds one value,
     * and add overwrites an existing key.
     */
    public static class ResourceFilter {
        Map<String, String> filters = new HashMap<String, String>();
        public ResourceFilter() {
        }
        public ResourceFilter(String key, String val) {
            filters.put(key, val);
        }
        public void add(String key, String val) {
            filters.put(key, val);
        }
        
        /**
         * The parameters are iterated from a HashMap, so their order in the URI is not fixed.
         */
        protected UriBuilder applyFilter(UriBuilder builder) {
            for (Map.Entry<String, String> entry : filters.entrySet()) {
                //Building filter string for each field
                builder = builder.queryParam(entry.getKey(), entry.getValue());
            }            
            return builder;
        }
    }
    
    /**
     * Per-request values written by the request filter and read by buildPath, addPagination and
     * setLinks on the same thread.
     */
    public static class LinkContext {
        private String currentVersion;
        private String resourceIdentityDomain;
        private ContainerRequest containerRequest;
        
        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public void setResourceIdentityDomain(String resourceIdentityDomain) {
            this.resourceIdentityDomain = resourceIdentityDomain;
        }

        public String getResourceIdentityDomain() {
            return resourceIdentityDomain;
        }

        public void setContainerRequest(ContainerRequest containerRequest) {
            this.containerRequest = containerRequest;
        }

        public ContainerRequest getContainerRequest() {
            return containerRequest;
        }
    }
    
    /**
     * Synchronized on the class, so a thread calling the getter sees the latest value set; the
     * filter constructed last replaces any earlier one.
     */
    public static synchronized void setCurrentLinksResponseFilter(LinksResponseFilter l) {
        currentLinksResponseFilter = l;
    }

    public static synchronized LinksResponseFilter getCurrentLinksResponseFilter() {
        return currentLinksResponseFilter;
    }
}
