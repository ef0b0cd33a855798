/*
 * Links a recipient, by id, to what it is enrolled in: a target, subscription, credit entitlement
 * service instance, credit service instance, service, message or communication, each held as an
 * object, together with channel, brevity, delivery preferences and audit data.
 * getEnrollmentServiceInstanceId combines the three service-instance references into one id
 * through GenericServiceInstance.buildId, falling back to the enrolled target's references. The
 * rest are plain accessors.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientBrevity;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;

/**
 * What a recipient is enrolled to (a target, subscription, credit instance, service, message or communication), with brevity and channel.
 */
@XmlRootElement
public class CommunicationRecipientEnrollment {
    private String id;
    private String recipientId;
    /**
     * Seven reference fields share one enrollment; setters never clear the others, so more than
     * one can be set at once.
     */
    private CommunicationTarget enrollmentTarget;
    private Subscription enrollmentSubscription;
    /**
     * Credit entitlement and credit service instance are distinct types, each giving one of
     * buildId's three arguments after the subscription.
     */
    private CreditEntitlementServiceInstance enrollmentCreditEntitlementServiceInstance;
    private CreditServiceInstance enrollmentCreditServiceInstance;
    private Service enrollmentService;
    private CommunicationMessage enrollmentMessage;
    private Communication enrollmentCommunication;
    /**
     * Channel and brevity are this enrollment's own choice, separate from the recipient's
     * defaultChannel and defaultBrevity; nothing here falls back between them.
     */
    private CommunicationRecipientChannel channel;
    private CommunicationRecipientBrevity brevity;
    /**
     * Preferences per type class for this enrollment only; each also carries an enrollmentId that
     * the setter does not check.
     */
    private Collection<CommunicationRecipientDeliveryPreference> deliveryPreferences;
    private String createdBy;
    private Date createdOn;
    private String modifiedBy;
    private Date modifiedOn;

    /**
     * JAXB needs this public no-argument constructor to build the bean before filling it.
     */
    public CommunicationRecipientEnrollment() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setRecipientId(String v) {
        this.recipientId = v;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setEnrollmentTarget(CommunicationTarget v) {
        this.enrollmentTarget = v;
    }

    public CommunicationTarget getEnrollmentTarget() {
        return enrollmentTarget;
    }

    public void setEnrollmentSubscription(Subscription v) {
        this.enrollmentSubscription = v;
    }

    public Subscription getEnrollmentSubscription() {
        return enrollmentSubscription;
    }

    public void setEnrollmentCreditEntitlementServiceInstance(CreditEntitlementServiceInstance v) {
        this.enrollmentCreditEntitlementServiceInstance = v;
    }

    public CreditEntitlementServiceInstance getEnrollmentCreditEntitlementServiceInstance() {
        return enrollmentCreditEntitlementServiceInstance;
    }

    public void setEnrollmentCreditServiceInstance(CreditServiceInstance v) {
        this.enrollmentCreditServiceInstance = v;
    }

    public CreditServiceInstance getEnrollmentCreditServiceInstance() {
        return enrollmentCreditServiceInstance;
    }

    public void setEnrollmentService(Service v) {
        this.enrollmentService = v;
    }

    public Service getEnrollmentService() {
        return enrollmentService;
    }

    public void setEnrollmentMessage(CommunicationMessage v) {
        this.enrollmentMessage = v;
    }

    public CommunicationMessage getEnrollmentMessage() {
        return enrollmentMessage;
    }

    public void setEnrollmentCommunication(Communication v) {
        this.enrollmentCommunication = v;
    }

    public Communication getEnrollmentCommunication() {
        return enrollmentCommunication;
    }

    public void setChannel(CommunicationRecipientChannel v) {
        this.channel = v;
    }

    public CommunicationRecipientChannel getChannel() {
        return channel;
    }

    public void setBrevity(CommunicationRecipientBrevity v) {
        this.brevity = v;
    }

    public CommunicationRecipientBrevity getBrevity() {
        return brevity;
    }

    public void setDeliveryPreferences(Collection<CommunicationRecipientDeliveryPreference> v) {
        this.deliveryPreferences = v;
    }

    public Collection<CommunicationRecipientDeliveryPreference> getDeliveryPreferences() {
        return deliveryPreferences;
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

    public void setModifiedBy(String v) {
        this.modifiedBy = v;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedOn(Date v) {
        this.modifiedOn = v;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    /**
     * The enrolled instance as "sub:", "cesi:" or "csi:" plus its id (the form of
     * GenericServiceInstance.getId()), taken from the enrollment's own references, else from its
     * target's, in that order; null when there is none.
     */
    public String getEnrollmentServiceInstanceId() {
        // Each missing reference passes null to buildId instead of calling getId on it, so an
        // enrollment with none of the three does not throw.
        String id = GenericServiceInstance.buildId(enrollmentSubscription == null ? null : enrollmentSubscription.getId(),
                enrollmentCreditEntitlementServiceInstance == null ? null : enrollmentCreditEntitlementServiceInstance.getId(),
                enrollmentCreditServiceInstance == null ? null : enrollmentCreditServiceInstance.getId());
        // The target is read only when the direct references gave null; e.g. no subscription here
        // but a target with subscription S yields the id built from S.
        if (id == null && enrollmentTarget != null) {
            CommunicationTarget t = enrollmentTarget;
            // Same null-guarded call as above, on the target's subscription and credit instances.
            id = GenericServiceInstance.buildId(t.getSubscription() == null ? null : t.getSubscription().getId(),
                    t.getCreditEntitlementServiceInstance() == null ? null : t.getCreditEntitlementServiceInstance().getId(),
                    t.getCreditServiceInstance() == null ? null : t.getCreditServiceInstance().getId());
        }
        // enrollmentService, enrollmentMessage and enrollmentCommunication play no part in this
        // id.
        return id;
    }
}
