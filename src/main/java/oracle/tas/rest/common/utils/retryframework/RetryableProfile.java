/*
 * Retry policy: the waits between attempts, an overall time limit, which failures retry and the
 * exception that ends retrying.
 */
package oracle.tas.rest.common.utils.retryframework;

public interface RetryableProfile {
   public int getProfileId();
   public long[] getRetryDelaysInMilliSec();
   public long getMaxRequestTimeInMilliSec();
   public boolean isRetryable(Throwable t);
   public Throwable getRetryTimeoutException(String retryLog, boolean timeOutExceeded);
}
