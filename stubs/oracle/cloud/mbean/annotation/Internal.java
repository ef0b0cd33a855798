/*
 * Stand-in for the MBean framework annotation oracle.cloud.mbean.annotation.Internal (not served);
 * read by the stand-in MBeanManager. Marks an attribute as internal to the product; no effect here.
 */
package oracle.cloud.mbean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Internal {
}
