package oracle.tas.rest.common.utils.retryframework;

import java.util.logging.Level;

/**
 * Provides logging for sensitive or expensive operations. The methods users are encouraged to use to verify the state
 * can be expensive, so care should be taken to ensure that logging of some sensitive data is not inadvertently enabled.
 */
public interface DiagnosticLogger
{   
   /**
    * Check if a message of the given level would be actually logged.
    *
    * @param level the message logging level
    * @return {@code true} if the given message will be logged by the underlying logger,
    *         {@code false} otherwise.
    */
    boolean isLoggable(Level level);

    /**
     * Log a message, specifying importance level.
     *
     * @param level one of the message level identifiers, e.g.
     * {@link Level#FINEST} or
     * {@link Level#FINE}
     * @param msg   message string
     */
     void log(Level level, String msg);
}
