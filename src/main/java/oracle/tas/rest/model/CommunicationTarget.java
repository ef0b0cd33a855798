/*
 * Carries one communication target as a JAXB root-element bean. It holds the parent communication
 * by id and, as objects, the subscription, credit entitlement service instance or credit service
 * instance it concerns. It also holds the component fields, creation, start and resolution dates,
 * a two-value status and extra recipients. Every accessor only stores or returns its field, so no
 * rule joining these fields is kept here.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One target of a communication: the subscription, credit entitlement or credit service instance it concerns.
 */
@XmlRootElement
public class CommunicationTarget {
    private String id;
    /**
     * The parent communication is held as an id string, not as an object, so resolving it is left
     * to the caller.
     */
    private String communicationId;
    /**
     * Subscription and the two instance fields below are independent. Nothing here stops more than
     * one of them, or none, from being set.
     */
    private Subscription subscription;
    private CreditEntitlementServiceInstance creditEntitlementServiceInstance;
    private CreditServiceInstance creditServiceInstance;
    private Notification notification;
    private String createdBy;
    /**
     * The setters and getters for all three dates hand over the same java.util.Date instance. A
     * caller that mutates a returned date changes this target too.
     */
    private Date createdOn;
    private Date startDate;
    /**
     * Starts null, and the status setter does not touch it, so a RESOLVED status with a null
     * resolvedOn is possible.
     */
    private Date resolvedOn;
    private String componentName;
    private String componentId;
    private String componentType;
    /**
     * Null until set, so readers must handle null as well as the two enum values.
     */
    private CommunicationTargetStatus status;
    /**
     * Free text next to status, with no link between them enforced here.
     */
    private String statusInfo;
    /**
     * Stored by reference like the other collections. It is null rather than empty when never set.
     */
    private Collection<CommunicationAdditionalRecipient> additionalRecipients;

    public CommunicationTarget() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setCommunicationId(String v) {
        this.communicationId = v;
    }

    public String getCommunicationId() {
        return communicationId;
    }

    public void setSubscription(Subscription v) {
        this.subscription = v;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setCreditEntitlementServiceInstance(CreditEntitlementServiceInstance v) {
        this.creditEntitlementServiceInstance = v;
    }

    public CreditEntitlementServiceInstance getCreditEntitlementServiceInstance() {
        return creditEntitlementServiceInstance;
    }

    public void setCreditServiceInstance(CreditServiceInstance v) {
        this.creditServiceInstance = v;
    }

    public CreditServiceInstance getCreditServiceInstance() {
        return creditServiceInstance;
    }

    public void setNotification(Notification v) {
        this.notification = v;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setCreatedBy(String v) {
        this.createdBy = v;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedOn(Date v) {
        this.createdOn = v;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setStartDate(Date v) {
        this.startDate = v;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setResolvedOn(Date v) {
        this.resolvedOn = v;
    }

    public Date getResolvedOn() {
        return resolvedOn;
    }

    public void setComponentName(String v) {
        this.componentName = v;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentId(String v) {
        this.componentId = v;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentType(String v) {
        this.componentType = v;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setStatus(CommunicationTargetStatus v) {
        this.status = v;
    }

    public CommunicationTargetStatus getStatus() {
        return status;
    }

    public void setStatusInfo(String v) {
        this.statusInfo = v;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setAdditionalRecipients(Collection<CommunicationAdditionalRecipient> v) {
        this.additionalRecipients = v;
    }

    public Collection<CommunicationAdditionalRecipient> getAdditionalRecipients() {
        return additionalRecipients;
    }

    /**
     * The only two states a target can hold. Any switch on it must also handle a null status
     * field.
     */
    public static enum CommunicationTargetStatus {
        ACTIVE, RESOLVED
    }
}
