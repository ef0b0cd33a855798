/*
 * RFManager.makeRetryable wraps a Service in a proxy that repeats failed calls by the
 * RetryableProfile its annotation names. FailingService throws a given exception for its first n
 * attempts and counts attempts, while each Profile supplies delays, a time limit and the exception
 * thrown when retrying ends. The clock lambda given to RFManager returns a fixed elapsed time, so
 * timeouts follow from numbers instead of waiting.
 */
package oracle.tas.rest.common.utils.retryframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Calls through an RFManager proxy: retried on the errors the profile accepts, as many times as it
 * has delays and while the request time allows.
 */
public class RFManagerTest {

    public interface Service {
        @Retryable(profileId = 1)
        String call(Exception failure, int failures) throws Exception;

        @NotRetryable
        String once(Exception failure, int failures) throws Exception;
    }

    static class FailingService implements Service {
        /**
         * Counts across calls on the same instance, so tests set it back to 0 before a new
         * scenario.
         */
        int attempts;

        public String call(Exception failure, int failures) throws Exception {
            // Attempts 1 to failures throw; the next one succeeds.
            if (++attempts <= failures) {
                throw failure;
            }
            return "ok";
        }

        public String once(Exception failure, int failures) throws Exception {
            // Calls the implementation directly, so attempts counts it the same way as call.
            return call(failure, failures);
        }
    }

    static class Profile extends DefaultRetryableProfile {
        final int id;
        final long[] delays;
        final long max;

        Profile(int id, long max, long... delays) {
            this.id = id;
            this.max = max;
            this.delays = delays;
        }

        public int getProfileId() {
            return id;
        }

        public long[] getRetryDelaysInMilliSec() {
            return delays;
        }

        public long getMaxRequestTimeInMilliSec() {
            return max;
        }

        /**
         * The two messages tell a timeout apart from running out of delays.
         */
        public Throwable getRetryTimeoutException(String retryLog, boolean timeOutExceeded) {
            return new IllegalStateException(timeOutExceeded ? "timeout" : "retries exhausted");
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with a fresh implementation.
     */
    private FailingService impl = new FailingService();

    private Service proxy(long elapsed, RetryableProfile... profiles) throws Exception {
        // The supplier always returns elapsed, whatever the time.
        return new RFManager(Arrays.asList(profiles), () -> elapsed).makeRetryable(Service.class, impl);
    }

    private void expectFailure(Service s, Exception failure, int failures, String message) throws Exception {
        try {
            s.call(failure, failures);
            // fail throws an AssertionError, an Error that the catch below does not swallow.
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void retriesAsProfileSays() throws Exception {
        // Profile 1 has three delays; two IOException failures and a success make three attempts.
        Service s = proxy(0, new Profile(0, 10000, 1), new Profile(1, 10000, 5, 5, 5));
        assertEquals("ok", s.call(new IOException("io"), 2));
        assertEquals(3, impl.attempts);

        impl.attempts = 0;
        // Three failures against three delays end after three attempts with profile 1's "retries
        // exhausted" exception.
        expectFailure(s, new SQLException("ORA-03113: end-of-file"), 3, "retries exhausted");
        assertEquals(3, impl.attempts);
    }

    @Test
    public void stopsOnNonRetryableErrorAndTimeout() throws Exception {
        // With only profile 0 registered, this SQLException is not retried: one attempt, and its
        // own message reaches the caller.
        expectFailure(proxy(0, new Profile(0, 10000, 5, 5)), new SQLException("ORA-00001: unique"), 2, "ORA-00001: unique");
        assertEquals(1, impl.attempts);

        // a retryable cause is seen below the top of the chain
        impl.attempts = 0;
        // Elapsed 8000 plus profile 1's first delay of 3000 exceeds the 10000 limit, so the first
        // failure ends in the timeout exception.
        Service s = proxy(8000, new Profile(0, 10000, 5, 5), new Profile(1, 10000, 3000, 5));
        expectFailure(s, new RuntimeException(new IOException("io")), 1, "timeout");
        assertEquals(1, impl.attempts);

        // @NotRetryable: one attempt, the error unchanged
        impl.attempts = 0;
        try {
            s.once(new IOException("io"), 1);
            fail();
        } catch (IOException e) {
            assertEquals(1, impl.attempts);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void defaultProfileRequired() {
        // The constructor refuses a list with no profile of id 0.
        new RFManager(Arrays.<RetryableProfile>asList(new Profile(1, 10000, 5)), () -> 0);
    }
}
