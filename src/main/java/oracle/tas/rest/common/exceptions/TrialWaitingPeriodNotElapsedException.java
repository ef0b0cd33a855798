/*
 * Signals that the wait between trials has not passed, as 409 Conflict whose body also carries the
 * remaining days and seconds.
 */
package oracle.tas.rest.common.exceptions;

import javax.ws.rs.core.Response;

public class TrialWaitingPeriodNotElapsedException extends WaitingPeriodErrorException {
    private static final long serialVersionUID = 1L;
    private static final String errorCode = "urn:oracle:cloud:errorcode:tas:wait-period-between-trials-has-not-elapsed";

    public TrialWaitingPeriodNotElapsedException(Throwable t) {
        // With only a cause, both remaining counts are sent as 0 and the message is the cause's
        // toString(), so the cause must be non-null.
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:wait-period-between-trials-has-not-elapsed", t.toString(),0,0);
    }

    public TrialWaitingPeriodNotElapsedException(String message, Integer waitingPeriodRemainingInDays, Integer waitingPeriodRemainingInSeconds, Throwable t) {
        super(t, Response.Status.CONFLICT, "urn:oracle:cloud:errorcode:tas:wait-period-between-trials-has-not-elapsed", message, waitingPeriodRemainingInDays, waitingPeriodRemainingInSeconds);
    }

}
