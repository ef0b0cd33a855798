package oracle.tas.rest.common.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks members whose values are to be localized; retained at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Localizable 
{

}
