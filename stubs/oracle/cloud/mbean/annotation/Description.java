/*
 * Stand-in for the MBean framework annotation oracle.cloud.mbean.annotation.Description (not served);
 * read by the stand-in MBeanManager. Description of the MBean or of an attribute, shown in its MBeanInfo.
 */
package oracle.cloud.mbean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Description {
    String value();
}
