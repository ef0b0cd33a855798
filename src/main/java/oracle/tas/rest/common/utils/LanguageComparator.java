/*
 * Orders Language or model Locale objects with a locale-aware Collator applied to the result of
 * either getName or getNativeName. The constructor fixes three things once: the collator, the sort
 * direction and the getter name. compare then reads that getter reflectively from both objects, so
 * one comparator handed to a TreeSet or a sort gives the same order on every call.
 */
package oracle.tas.rest.common.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.model.Language;

/**
 * The class allows sorting Language objects or Locales either by name or nativeName.  Sorting occurs using a passed-in Locale to determine
 * what the native name should be for computer user's language.
 */
public class LanguageComparator implements Comparator<Object> {

    private static Logger s_logger = Logger.getLogger(LanguageComparator.class.getName()); 
    /**
     * 
     * Constructor.  locale is used to determine the preferred language/nativeLanguage.  orderBy is used to specify what method
     * we want to sort by.
     * 
     * @param locale
     * @param orderBy
     */
    public LanguageComparator(Locale locale, String orderBy) {
        super();
        collator = Collator.getInstance(locale);
        if ((orderBy != null) && ! orderBy.isEmpty()) {
            try {
                // Only "nativeName" and "name" are accepted, and only the first parsed entry is
                // used. An empty result, a parse failure or no order-by text all fall back to
                // ascending nativeName.
                Collection<OrderBy> orderBys = OrderBy.parseOrderBys(orderBy,"nativeName","name");
                if (orderBys.isEmpty()) {
                    this.orderBy = new OrderBy("nativeName", true);
                } else {
                    this.orderBy = orderBys.iterator().next();
                }
            } catch (InvalidArgumentException e) {
                this.orderBy = new OrderBy("nativeName", true);
            }
        } else {
            this.orderBy = new OrderBy("nativeName", true);
        }
        // Names are matched ignoring case. The field initializer has already set getNativeName
        // before this body runs, so any other name keeps sorting by native name.
        if (this.orderBy.name.compareToIgnoreCase("name") == 0) {
            this.methodName = "getName";          
        } else if (this.orderBy.name.compareToIgnoreCase("nativeName") == 0) {
            this.methodName = "getNativeName";
        }
    }

    /**
     * Method that does the comparison.
     */
    public int compare(Object o1, Object o2) {
        int result = 0;
        Method reflectMethod = null;
        try {
            Class cls = null;
            // The class is taken from o1 alone, so o2 must be an instance of the same class for
            // invoke to succeed. getDeclaredMethod finds only getters declared on that class
            // itself, not inherited ones.
            if (o1.getClass() == Language.class) {
                cls = Class.forName("oracle.tas.rest.model.Language");
            } else if (o1.getClass() == oracle.tas.rest.model.Locale.class) {
                cls = Class.forName("oracle.tas.rest.model.Locale");                
            }
            reflectMethod = cls.getDeclaredMethod(methodName, noparams);
            if (reflectMethod != null) {
              // The Collator compares the two getter results as strings under the constructor's
              // locale. For descending order the sign is flipped, so a result of 3 becomes -3.
              result = collator.compare(reflectMethod.invoke(o1), reflectMethod.invoke(o2));
              if (! this.orderBy.isAsc()) {
                  result *= -1;
              }
            }
            return result;
        } catch (SecurityException e) {
            // Each reflection failure is logged and rethrown unchecked, because compare cannot
            // declare checked exceptions.
            s_logger.log(Level.SEVERE, e.getLocalizedMessage());
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            s_logger.log(Level.SEVERE, e.getLocalizedMessage());
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            s_logger.log(Level.SEVERE, e.getLocalizedMessage());
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            s_logger.log(Level.SEVERE, e.getLocalizedMessage());
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            s_logger.log(Level.SEVERE, e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    private Collator collator;
    private String methodName = "getNativeName";
    private Class [] noparams = new Class[0];
    private  OrderBy orderBy;
}
