/*
 * Stand-in for the MBean framework's oracle.cloud.mbean.constraint.CustomPropertyValidator (not
 * served). The stand-in MBeanManager runs it on every set of an attribute that names it.
 */
package oracle.cloud.mbean.constraint;

import javax.management.InvalidAttributeValueException;

public interface CustomPropertyValidator<T> {

    /**
     * Returns null when the value is accepted, else the exception that refuses it.
     */
    InvalidAttributeValueException validate(T value);
}
