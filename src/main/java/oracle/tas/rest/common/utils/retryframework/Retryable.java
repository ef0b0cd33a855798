/*
 * Runtime annotation choosing a retry profile by id for a proxied method.
 */
package oracle.tas.rest.common.utils.retryframework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Retryable {
   public int profileId() default 0;
}
