/*
 * Builds a CSV report of which roles may call each REST resource method, and maps servlet role
 * names to enum constants. Each enum constant carries the role name that servlet role checks and
 * RolesAllowed annotations use, and the static helpers translate between the two forms. hasAccess
 * and addResourceToReport both use reflection on public methods, matching those that carry an
 * HTTP-method annotation and reading their RolesAllowed values. main loads every class found in
 * the given source directories, collects one ReportLine per annotated HTTP method through
 * addResourceToReport, sorts the lines and prints them after a header row.
 */
package oracle.tas.rest.common.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * User roles used in the REST API.
 */
public enum RestUserRole
{
    // See webXmlName below
    OPS       ("operator"),
    USER      ("user"),
    CLOUDUI ("cloudui"),
    AC        ("computeui"),
    BASIC     ("basic"),
    CONTRIBUTOR("contributor"),
    CONTRIBUTOR_BASIC("contributor_basic");

    /**
     * These are the role names used in web.xml and in the RolesAllowed annotations
     */
    public static class WebXmlName
    {
        /**
         * These strings must stay equal to the constructor arguments of the matching constants,
         * because valueOfWebXmlName and getUserRoles compare against the enum's field, not these
         * constants.
         */
        public static final String OPS       = "operator";
        public static final String USER      = "user";
        public static final String CLOUDUI   = "cloudui";
        public static final String AC        = "computeui";
        public static final String BASIC     = "basic";
        public static final String CONTRIBUTOR = "contributor";
        public static final String CONTRIBUTOR_BASIC = "contributor_basic";
    }

    public static RestUserRole[] getOperatorRoles()
    {
        // A new array is built on every call, so a caller that changes it does not affect later
        // callers.
        return new RestUserRole[]{USER, BASIC, CONTRIBUTOR_BASIC, CONTRIBUTOR, OPS};
    }

    public static RestUserRole[] getCloudUIRoles()
    {
        return new RestUserRole[]{USER, CLOUDUI};
    }

    /**
     * The role names used in web.xml and in the RolesAllowed annotations
     */
    private String webXmlName;
    
    // Private constructor
    RestUserRole(String webXmlName) { this.webXmlName = webXmlName;}

    public static RestUserRole valueOfWebXmlName(String name)
    {
        for (RestUserRole r : RestUserRole.values())
        {
            // The comparison runs on the stored name, so a null argument never matches and falls
            // through to the exception.
            if (r.getWebXmlName().equals(name))
            {
                return r;
            }
        }
        // An unknown name is an error rather than a null result, so hasAccess fails on any
        // RolesAllowed value that has no constant here.
        throw new IllegalArgumentException();
    }

    public static RestUserRole[] getUserRoles(HttpServletRequest req)
    {
        Collection<RestUserRole> roles = new ArrayList<RestUserRole>();
        // The result follows declaration order, and it is empty when the request has none of the
        // roles.
        for (RestUserRole r : RestUserRole.values())
        {
            if (req.isUserInRole(r.getWebXmlName()))
            {
                roles.add(r);
            }
        }
        return roles.toArray(new RestUserRole[roles.size()]);
    }
    
    public String getWebXmlName() { return webXmlName; }
    
    /**
     * Return if users with the passed roles have access to the passed RESTful resource class for the passed HTTP method
     * 
     * @return true if users with the passed roles have access to the passed RESTful resource class for the passed HTTP method otherwise false
     */
    public static boolean hasAccess(Class restResourceClass, Class methodAnnotationClass, RestUserRole[] roles)
    {
        // Returns true at the first method that has the given HTTP annotation and lists, in
        // RolesAllowed, any of the passed roles. A method without RolesAllowed grants nothing, and
        // an empty roles array always gives false.
        Method[] methods = restResourceClass.getMethods();
        for (Method m : methods)
        {
            if (m.getAnnotation(methodAnnotationClass) != null)
            {
                Annotation rolesAllowedAnnotation = m.getAnnotation(RolesAllowed.class);
                if (rolesAllowedAnnotation != null && rolesAllowedAnnotation instanceof RolesAllowed)
                {
                    RolesAllowed ra = (RolesAllowed) rolesAllowedAnnotation;
                    for (String webXmlName : ra.value())
                    {
                        RestUserRole requiredRole = RestUserRole.valueOfWebXmlName(webXmlName);
                        for (RestUserRole role : roles)
                        {
                            if (role == requiredRole)
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Report line
     */
    public static class ReportLine
    {
        /**
         * Package-private fields, filled by addResourceToReport and read by the sort and print
         * steps in main.
         */
        String api;
        String resource;
        String method;
        String hierarchicalRole;
        String specificRole;
    }
    
    /**
     * Add REST resource to report
     */
    public static void addResourceToReport(List<ReportLine> rList, String api, Class restResourceClass)
    {
        // Classes without a class-level Path are reported to stdout and skipped, so they add no
        // lines.
        Annotation path = restResourceClass.getAnnotation(Path.class);
        if (path == null)
        {
            System.out.println("Ignoring " + restResourceClass.getName() + " because there is no Path annotation");
            return;
        }
        Path p = (Path) path;
        Method[] methods = restResourceClass.getMethods();
        for (Method m : methods)
        {
            Annotation rolesAllowedAnnotation = m.getAnnotation(RolesAllowed.class);
            Annotation producesAnnotation = m.getAnnotation(Produces.class);
            // An annotation counts as an HTTP method when its own type is meta-annotated with
            // HttpMethod, so one line is made per such annotation on the method.
            for (Annotation me : m.getAnnotations()) {
                if (me.annotationType().getAnnotation(HttpMethod.class) != null)
                {
                    // The verb is cut from the annotation's text form: for "@javax.ws.rs.GET()",
                    // the text after the last dot is "GET()", and dropping the last two characters
                    // leaves "GET".
                    String method = me.toString().substring(me.toString().lastIndexOf(".") + 1, me.toString().length()-2);
                    // Methods in the itas package are expected to carry no RolesAllowed; if they
                    // do, only a warning is printed and no line is added.
                    if (rolesAllowedAnnotation != null && api.equals("oracle.tas.rest.resources.itas"))
                    {
                        System.out.println("WARNING: itas api should not have any RolesAllowed annotations, method: " + m.getName() + " " + method + " " + p.value());
                    }
                    else if (rolesAllowedAnnotation != null)
                    {
                        RolesAllowed ra = (RolesAllowed) rolesAllowedAnnotation;
                        StringBuilder sbHr = new StringBuilder();
                        StringBuilder sbSr = new StringBuilder();
                        for (String webXmlName : ra.value())
                        {
                            // cloudui and computeui go to the specific-role column and every other
                            // name to the hierarchical one; for {"user","cloudui"},
                            // hierarchicalRole is "user" and specificRole is "cloudui".
                            if (!webXmlName.equals("cloudui") && !webXmlName.equals("computeui"))
                            {
                                if (sbHr.length() > 0)
                                {
                                    sbHr.append(" ");
                                }
                                sbHr.append(webXmlName);
                            }
                            else
                            {
                                //specificRole
                                if (sbSr.length() > 0)
                                {
                                    sbSr.append(" ");
                                }
                                sbSr.append(webXmlName);                                
                            }
                        }
                        String mediaType = null;
                        if (producesAnnotation != null)
                        {
                            Produces pro = (Produces) producesAnnotation;
                            // Only the first Produces media type is reported.
                            mediaType = pro.value()[0];
                        }
                        ReportLine rl = new ReportLine();
                        rList.add(rl);
                        rl.resource = p.value();
                        // JSON is left implicit, so a method producing "text/plain" shows as "GET
                        // text/plain" while a JSON or unannotated one shows as "GET".
                        rl.method = method + ((mediaType == null || mediaType.equals("application/json"))?"":" " + mediaType);
                        rl.api = api;
                        rl.hierarchicalRole = sbHr.toString();
                        rl.specificRole = sbSr.toString();                            
                    }
                    else if (api.equals("oracle.tas.rest.resources.itas"))
                    {
                        String mediaType = null;
                        if (producesAnnotation != null)
                        {
                            Produces pro = (Produces) producesAnnotation;
                            mediaType = pro.value()[0];
                        }
                        ReportLine rl = new ReportLine();
                        rList.add(rl);
                        rl.resource = p.value();
                        rl.method = method + ((mediaType == null || mediaType.equals("application/json"))?"":" " + mediaType);
                        rl.api = api;
                        rl.hierarchicalRole = "user";
                        rl.specificRole = "";
                    }
                    else
                    {
                        System.out.println("WARNING: No RolesAllowed annotation on method: " + m.getName() + " " + method + " " + p.value());
                    }
                }
            }
        }
    }

    /**
     * Main function
     */
    public static void main(String[] args)
    {
        try
        {            
            // With no arguments, a fixed list of source directories is used.
            if (args.length == 0)
            {
                // Default source directories when no arguments are given
                String a[] = {
                    "/ade/jdoe_view1/saasinfra/projects/tas-rest/src/java/oracle/tas/rest/resources/central",
                    "/ade/jdoe_view1/saasinfra/projects/tas-rest/src/java/oracle/tas/rest/resources/datacenter",
                    "/ade/jdoe_view1/saasinfra/projects/tas-rest/src/java/oracle/tas/rest/resources/itas",};
                    args = a;
            }

            ArrayList<ReportLine> rList = new ArrayList<ReportLine>();

            // For each directory, find REST resource classes and add them to report
            for (String dir : args)
            {
                // The package is derived from the path after "src/java/": "x/src/java/a/b/c"
                // becomes "a.b.c", so each directory must lie under such a root and its classes
                // must be on the classpath.
                String packageName = dir.replaceAll(".*/src/java/", "").replaceAll("/", ".");
                System.out.println("----------------------------------------------------------------------");
                System.out.println(packageName);
                System.out.println("----------------------------------------------------------------------");
                
                File fd = new File(dir);
                // File.list returns null when the path is not a readable directory, which makes
                // the loop throw; the catch below then prints the stack trace and the report is
                // abandoned.
                String[] files = fd.list(new FilenameFilter() {public boolean accept(File dir, String name) {return name.endsWith(".java");}});     
                for (String file : files)
                {
                    if (!file.contains("package-info"))
                    {
                        // Each source file name is turned into a class name, so every
                        // non-package-info file must compile to a loadable top-level class of the
                        // same name.
                        String className = file.substring(0, file.indexOf(".java"));
                        String name = packageName + "." + className;
                        Class res = Class.forName(name);
                        addResourceToReport(rList, packageName, res);
                    }
                }                
            }

            // Sort resulting report list
            Collections.sort(rList,
                            new Comparator<ReportLine>() {
                                @Override
                                public int compare(ReportLine o1, ReportLine o2) {
                                    // Lines are ordered by package, then resource path; since the
                                    // sort is stable, methods of one resource keep the order in
                                    // which getMethods returned them.
                                    return (o1.api + " " + o1.resource).compareTo((o2.api + " " + o2.resource));
                                }
                            });
            
            // Print the CSV file header
            System.out.println("API,Resource,Method,hierarchicalRole,specificRole");
            
            // Print each line
            for (ReportLine rl : rList)
            {
                // The API column keeps only the text after ".resources.", and the resource column
                // starts at the first "api". A path without "api" gives index -1, so substring
                // throws and the catch ends the run.
                System.out.println(rl.api.substring(rl.api.indexOf(".resources.") + ".resources.".length()) + "," + rl.resource.substring(rl.resource.indexOf("api")) + "," + rl.method + ","  + rl.hierarchicalRole + "," + rl.specificRole);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
