/*
 * Stand-in for the MBean framework annotation oracle.cloud.mbean.annotation.BooleanDefaultValue (not served);
 * read by the stand-in MBeanManager. On a getter: the attribute's value when the MBean is created.
 */
package oracle.cloud.mbean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BooleanDefaultValue {
    boolean value();

    /** Version of the default; the in-memory stand-in has no stored values to upgrade. */
    int version() default 0;
}
