/*
 * Stand-in for the MBean framework annotation oracle.cloud.mbean.annotation.Name (not served);
 * read by the stand-in MBeanManager. The MBean name, the "type" key of its ObjectName.
 */
package oracle.cloud.mbean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Name {
    String value();
}
