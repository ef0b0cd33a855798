/*
 * Runtime marker that makes the retry interceptor call a method once, with no retry.
 */
package oracle.tas.rest.common.utils.retryframework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NotRetryable {
}
