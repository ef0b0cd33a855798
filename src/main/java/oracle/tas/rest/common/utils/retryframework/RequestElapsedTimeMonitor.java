/*
 * Supplies the elapsed request time that retries check against a profile's limit.
 */
package oracle.tas.rest.common.utils.retryframework;

public interface RequestElapsedTimeMonitor {
   public long getElapsedTime();
}
