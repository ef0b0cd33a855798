package oracle.tas.rest.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import oracle.tas.rest.common.exceptions.InvalidArgumentException;

/**
 * A sort key with its direction. parseOrderBys stores names lower-cased, and entries default to
 * ascending.
 */
public class OrderBy {
    String name;
    boolean asc = true;

    public OrderBy(String name) {
        this.name = name;
    }

    public OrderBy(String name, boolean asc) {
        this.name = name;
        this.asc = asc;
    }

    /**
     * Parses given string containing orderby comma separated values into a collection of Order By objects.
     * 
     * @param paramValue comma separated list of name[:asc|desc] entries
     * @param validValues names that may be ordered by
     * @return parsed OrderBy objects
     */
    public static Collection<OrderBy> parseOrderBys(String paramValue, String... validValues) {
        Collection<OrderBy> orderBys = new ArrayList<OrderBy>();
        Set<String> validVals = new HashSet<String>();
        for (String validValue: validValues) {
            // Valid names and input are both lower-cased with Locale.US, so matching ignores case
            // and does not depend on the default locale.
            validVals.add(validValue.toLowerCase(Locale.US));
        }

        // Each entry is "name" or "name:dir". For example "Name:DESC,id" gives (name, false) and
        // (id, true), in input order.
        for (String param : paramValue.split(",")) {
            String[] orderBy = param.toLowerCase(Locale.US).split(":");
            // Verify proper values
            if (!validVals.contains(orderBy[0])) {
                throw new InvalidArgumentException("Invalid orderby value: " + orderBy[0] + ", supported values: " + Arrays.toString(validValues));
            }

            boolean asc = true;
            if (orderBy.length == 2) {
                if (orderBy[1].equals("asc")) {
                    asc = true;
                } else if (orderBy[1].equals("desc")) {
                    asc = false;
                } else {
                    throw new InvalidArgumentException("Invalid secondary orderby value (must be 'asc' or 'desc'): " + orderBy[0] + ":" + orderBy[1]);
                }
            }

            orderBys.add(new OrderBy(orderBy[0], asc));
        }
        return orderBys;
    }

    /**
     * Returns string representation of collection of OrderBy objects to be passed as query param to DB resource providers
     * 
     * @param orderBys collection to convert, may be null
     * @return comma separated name:asc|desc entries, or null if orderBys is null
     */
    public static String orderBysCollectionToDBParam(Collection<OrderBy> orderBys) {
        if (orderBys == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (OrderBy orderBy : orderBys) {
            // The comma goes only between entries, so an empty collection yields "" rather than
            // null.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(orderBy.getName() + ":" + (orderBy.isAsc() ? "asc" : "desc"));
        }
        return sb.toString();
    };

    // getters
    public String getName() {
        return name;
    }

    public boolean isAsc() {
        return asc;
    };
}
