/*
 * Plain JAXB bean that pairs an entity id with a subscription and a communication. Each field has
 * one setter and one getter with no checks, so any of them may be null.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One subscription a notification applies to, with the communication created for it, if any.
 */
@XmlRootElement
public class NotificationEntity {
    private String entityId;
    private Subscription subscription;
    /**
     * Null when none is attached; the shared mapper in JacksonContextResolver leaves out null
     * properties, so the key is then missing from the JSON.
     */
    private Communication communication;

    public NotificationEntity() {
    }

    public void setEntityId(String v) {
        this.entityId = v;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setSubscription(Subscription v) {
        this.subscription = v;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setCommunication(Communication v) {
        this.communication = v;
    }

    public Communication getCommunication() {
        return communication;
    }
}
