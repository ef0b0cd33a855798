/*
 * Compares two objects of the same class through their public getters and collects every differing
 * attribute as a Diff carrying the path where it was found. diff checks that the classes match,
 * compiles the optional exclusion pattern once and starts internalDiff at an empty path and depth
 * 0. internalDiff appends to that one shared list, recursing into nested values and collection
 * elements whose class has XmlRootElement and extending the path with each attribute name and
 * index. Values that are not annotated are compared with equals, except Dates, which are compared
 * by their formatted text.
 */
package oracle.tas.rest.common.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import oracle.tas.rest.model.AttributeValue;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.CommunicationType;

/**
 * This class contains functionality to check difference between two POJOs.
 * This class is using Reflection API to obtains "get" properties of POJO
 *
 */
public class POJODiff {
    /**
     * Getter invocation failures are logged here and that attribute is skipped, so the remaining
     * getters are still compared.
     */
    protected final static Logger s_logger = Logger.getLogger(POJODiff.class.getName());

    /**
     * Represents a difference between two POJO objects.
     */
    public static class Diff {
        /**
         * Prefix of the containing object, built from attribute names and indexes each ending in
         * "/", such as "Type/" or "CustomAttributes/0/"; empty for the top-level object.
         */
        private String path;
        private String attributeName;
        private String oldStringValue;
        private String newStringValue;

        public Diff(String path, String attributeName, String oldStringValue, String newStringValue) {
            this.path = path;
            this.attributeName = attributeName;
            this.oldStringValue = oldStringValue;
            this.newStringValue = newStringValue;
        }

        public void setAttributeName(String attributeName) {
            this.attributeName = attributeName;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public void setOldStringValue(String oldStringValue) {
            this.oldStringValue = oldStringValue;
        }

        public String getOldStringValue() {
            return oldStringValue;
        }

        public void setNewStringValue(String newStringValue) {
            this.newStringValue = newStringValue;
        }

        public String getNewStringValue() {
            return newStringValue;
        }

        @Override
        public String toString() {
            return "path: " + this.path + ", attribute: " + this.attributeName + ", old: " + this.oldStringValue
                    + ", new: " + this.newStringValue;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

    }

    /**
     * Returns collection of differences between two provided POJOs
     * @param oldPojo - FIrst POJO
     * @param newPojo - Second POJO
     * @param excludeAttributeRegEx - optional regular expression (Java RegEX) to
     *                                exclude certain attributes from comparison
     * @return Collection of Diff objects containing attribute differences
     * @throws Exception - if error occurs
     */
    public static Collection<Diff> diff(Object oldPojo, Object newPojo, String excludeAttributeRegEx) throws Exception {
        // Exact class equality is required, so a subclass instance is rejected; a null argument
        // fails here with NullPointerException.
        if (!oldPojo.getClass().equals(newPojo.getClass())) {
            throw new Exception("Cannot compare different classes!");
        }

        Collection<Diff> diffs = new ArrayList<Diff>();

        // A null regex leaves the pattern null, which disables every exclusion check in
        // internalDiff.
        internalDiff(oldPojo, newPojo, "", excludeAttributeRegEx == null ? null : Pattern.compile(excludeAttributeRegEx), 0, diffs);
        return diffs;
    }

    /**
     * Only called with both values non-null; for Dates, equality follows the formatted string
     * rather than the millisecond value.
     */
    private static boolean attrEquals(Object o1, Object o2) {
        if (o1 instanceof Date) {
            return attrToString(o1).equals(attrToString(o2));
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * A null value stays null so the Diff shows a missing side rather than the text "null".
     */
    private static String attrToString(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof Date) {
            return DataUtils.getLocalDateFormat().format((Date) o);
        } else {
            return o.toString();
        }
    }

    private static void internalDiff(Object oldPojo, Object newPojo, String currentPath, Pattern excludeAttrs, int depth, Collection<Diff> diffs) {
        Method[] pojoMethods;

        // matches() requires the whole path to fit the pattern, so ".*messages.*" excludes any
        // subtree whose path contains "messages".
        if (excludeAttrs != null && excludeAttrs.matcher(currentPath).matches()) {
            return;
        }

        // Objects without XmlRootElement are not walked at all, so a top-level pair lacking it
        // yields an empty result, not even an id check.
        if (oldPojo.getClass().getAnnotation(XmlRootElement.class) == null) {
            return;
        }

        // Protection against huge nested loops
        if (depth > 10) {
            // Depths 0 through 10 are walked; anything nested deeper is silently ignored.
            return;
        }

        // Compare IDs
        String idOld = DataUtils.getIdFromPojoNoThrow(oldPojo);
        // A null id is treated as "", so null versus empty id counts as no change.
        String idNew = DataUtils.getIdFromPojoNoThrow(newPojo);
        idOld = idOld == null ? "" : idOld;
        idNew = idNew == null ? "" : idNew;

        if (!idOld.equals(idNew)) {
            // The id difference is recorded here once; the single-value branch skips the "Id"
            // getter so it is not reported twice.
            diffs.add(new Diff(currentPath, "id", idOld, idNew));
        }

        // getMethods includes inherited public methods, so getClass passes the filter as "Class",
        // but since both objects share a class it never produces a Diff.
        pojoMethods = oldPojo.getClass().getMethods();

        for (Method method : pojoMethods) {
            // Only no-argument "get" methods count; "is" boolean getters and XmlTransient getters
            // are never compared.
            if (method.getParameterTypes().length == 0 && !method.isAnnotationPresent(XmlTransient.class) && method.getName().startsWith("get")) {
                // Strips the prefix, so getCustomAttributes yields "CustomAttributes", which is
                // also the name the exclusion pattern sees.
                String attrName = method.getName().substring("get".length());
                // Each attribute's own path, as in "Name" or "Child/Name", is tested the same way.
                if (excludeAttrs != null && excludeAttrs.matcher(currentPath + attrName).matches()) {
                    continue;
                }
                // Handle collection
                if (Collection.class.isAssignableFrom(method.getReturnType())) {
                    try {
                        Collection cOld = (Collection) method.invoke(oldPojo);
                        Collection cNew = (Collection) method.invoke(newPojo);

                        // Exactly one side null: the Diff shows a size summary, such as null
                        // against "collection(2)".
                        if ((cOld == null || cNew == null) && cOld != cNew) {
                            diffs.add(new Diff(currentPath, attrName, (cOld == null ? null : "collection(" + cOld.size() + ")"), (cNew == null ? null : "collection(" + cNew.size() + ")")));
                        } else if (cOld == null || cNew == null) {
                            // both null, no change 
                        } else {
                            Iterator itOld = cOld.iterator();
                            Iterator itNew = cNew.iterator();
                            Object oldElem, newElem;
                            // Elements are paired by iteration position up to the longer size; an
                            // exhausted iterator supplies null, so for old size 1 and new size 3,
                            // indexes 1 and 2 are each recorded with a null old value.
                            for (int i = 0; i < cOld.size() || i < cNew.size(); i++) {
                                oldElem = itOld.hasNext() ? itOld.next() : null;
                                newElem = itNew.hasNext() ? itNew.next() : null;

                                if ((oldElem == null || newElem == null) && oldElem != newElem) {
                                    // The index goes into the attribute name, giving for example
                                    // attribute "CustomAttributes/1/" under path "".
                                    diffs.add(new Diff(currentPath, attrName + "/" + i + "/", attrToString(oldElem), attrToString(newElem)));
                                } else if ((oldElem != null && newElem != null && oldElem.getClass().getAnnotation(XmlRootElement.class) != null)) {
                                    // This is an element that has XMLRootObject, can do further comparisons
                                    internalDiff(oldElem, newElem, currentPath + attrName + "/" + i + "/", excludeAttrs, depth + 1, diffs);
                                } else if (oldElem != null && newElem != null && !oldElem.equals(newElem)) {
                                    // Simple element in collection compared
                                    diffs.add(new Diff(currentPath, attrName + "/" + i + "/", attrToString(oldElem), attrToString(newElem)));
                                }
                            }
                        }
                    } catch (IllegalAccessException iae) {
                        s_logger.log(Level.WARNING, "IllegalAccessException", iae);
                    } catch (InvocationTargetException ite) {
                        s_logger.log(Level.WARNING, "IllegalAccessException", ite);
                    }
                } else // Handle single value
                {
                    try {
                        // Both getters run before the audit-name check, so skipped attributes are
                        // still invoked.
                        Object oOld = method.invoke(oldPojo);
                        Object oNew = method.invoke(newPojo);
                        // Skip id and audit attributes
                        if (!(attrName.equals("Id") || attrName.equals("CanonicalLink") || attrName.equals("CreatedBy") || attrName.equals("CreatedOn") || attrName.equals("ModifiedBy") || attrName.equals("ModifiedOn"))) {

                            // Exactly one side is null; for Booleans a Diff is recorded only when
                            // the non-null side is true: null against FALSE is ignored, while null
                            // against TRUE is reported.
                            if ((oOld == null || oNew == null) && oOld != oNew) {
                                // boolean set to false is the same as null
                                if ((!(oOld instanceof Boolean) && !(oNew instanceof Boolean)) || ((oOld == null || (Boolean) oOld) && (oNew == null || (Boolean) oNew))) {
                                    diffs.add(new Diff(currentPath, attrName, attrToString(oOld), attrToString(oNew)));
                                }
                            } else if (oOld == null || oNew == null) {
                                // both null, no change 
                            } else if ((oOld.getClass().getAnnotation(XmlRootElement.class) == null)) {
                                // This is just a property
                                // Any kind of date is recognized as different POJOs when same.
                                // Therefore here dates are compared using string representation
                                if (!attrEquals(oOld, oNew)) {
                                    // Covers strings, numbers, dates and other values without
                                    // XmlRootElement.
                                    diffs.add(new Diff(currentPath, attrName, attrToString(oOld), attrToString(oNew)));
                                }
                            } else if (!oOld.equals(oNew)) {
                                // Nested Entity POJO
                                internalDiff(oOld, oNew, currentPath + attrName + "/", excludeAttrs, depth + 1, diffs);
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
    }

    /**
     * Main is only for testing purposes
     */
    public static void main(String[] args) {
        // Builds two Communication objects that differ in name, creator, custom attributes, type
        // and modified date, then prints their differences.
        try {
            Communication c1 = new Communication();
            c1.setName("asd");
            c1.setCreatedBy("testuser");
            c1.setCustomAttributes(new ArrayList<AttributeValue>());
            c1.getCustomAttributes().add(new AttributeValue("abc", "def5"));
            c1.setType(new CommunicationType());

            c1.setCreatedOn(new Date());
            c1.setModifiedOn(new Date());
            Thread.sleep(1000);
            Communication c2 = new Communication();
            // CreatedOn is copied to the same instant, though the single-value branch skips
            // CreatedOn regardless.
            c2.setCreatedOn(new Date(c1.getCreatedOn().getTime()));

            // Attribute paths matching ".*messages.*" are excluded; each Diff prints through its
            // toString.
            for (Diff d : diff(c1, c2, ".*messages.*")) {
                System.out.println(d);
            }
        } catch (Exception e) {
            // Catches the class-mismatch exception from diff as well as the interrupted sleep.
            e.printStackTrace();
        }

    }
}
