/*
 * Links an attachment to a related entity and has its own id. The three reference fields sit side
 * by side, and nothing here enforces that exactly one of them is set, so readers check each one
 * for null.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An entity an attachment is related to: one subscription, credit entitlement service instance or credit
 * service instance.
 */
@XmlRootElement
public class AttachmentEntity {

    private String id;
    private Subscription subscription;
    private CreditEntitlementServiceInstance creditEntitlementServiceInstance;
    private CreditServiceInstance creditServiceInstance;

    /**
     * JAXB creates the object through this constructor and then sets whichever references the XML
     * carries.
     */
    public AttachmentEntity() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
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
}
