/*
 * Stand-in for the MBean framework annotation oracle.cloud.mbean.annotation.MethodValidator (not served);
 * read by the stand-in MBeanManager. On a getter or setter: the validator run on every set of that attribute.
 */
package oracle.cloud.mbean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.cloud.mbean.constraint.CustomPropertyValidator;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodValidator {
    @SuppressWarnings("rawtypes")
    Class<? extends CustomPropertyValidator> value();
}
