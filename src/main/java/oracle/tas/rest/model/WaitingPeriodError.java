/*
 * Extends the common Error body with the remaining wait in days and in seconds, marshalled as a
 * JAXB root element.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.tas.rest.common.model.Error;

/**
 * Error body that also tells how long the caller must still wait.
 */
@XmlRootElement
public class WaitingPeriodError extends Error {
    /**
     * The two values are set independently and nothing here keeps them consistent; for example, 1
     * day and 86400 seconds must both be set by the caller. Null values are left out by the
     * NON_NULL mapper.
     */
    private Integer waitingPeriodRemainingInDays;
    private Integer waitingPeriodRemainingInSeconds;

    public Integer getWaitingPeriodRemainingInDays() {
        return waitingPeriodRemainingInDays;
    }

    public void setWaitingPeriodRemainingInDays(Integer waitingPeriodRemainingInDays) {
        this.waitingPeriodRemainingInDays = waitingPeriodRemainingInDays;
    }

    public Integer getWaitingPeriodRemainingInSeconds() {
        return waitingPeriodRemainingInSeconds;
    }

    public void setWaitingPeriodRemainingInSeconds(Integer waitingPeriodRemainingInSeconds) {
        this.waitingPeriodRemainingInSeconds = waitingPeriodRemainingInSeconds;
    }
}
