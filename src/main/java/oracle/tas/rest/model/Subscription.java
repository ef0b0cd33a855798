/*
 * Subscription reference carrying only its id, plus nested enums for subscription type, service
 * instance type and category.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Subscription {
    private String id;

    public Subscription() {
    }

    /**
     * Same constant names as ServiceInstanceType but a distinct type, so values convert between
     * the two only by name.
     */
    public enum SubscriptionType {
        TRIAL,
        PRODUCTION
    }

    public enum ServiceInstanceType {
        TRIAL,
        PRODUCTION
    }

    public enum SubscriptionCategory {
        SRVC_INSTANCE,
        CLOUD_CREDIT
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }
}
