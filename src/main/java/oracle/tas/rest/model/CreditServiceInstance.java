/*
 * Describes a credit service instance as a JAXB root-element bean. It links to its subscription,
 * its parent credit entitlement service instance and an admin contact, all held as objects, with
 * plain accessors.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A credit service instance, child of a credit entitlement service instance.
 */
@XmlRootElement
public class CreditServiceInstance {
    private String id;
    private Subscription subscription;
    /**
     * The parent is a shared object reference, so instances under the same parent can see each
     * other's changes to it.
     */
    private CreditEntitlementServiceInstance creditEntitlementServiceInstance;
    /**
     * Admin object for the contact; null until set.
     */
    private Admin serviceAdminContact;

    public CreditServiceInstance() {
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

    public void setServiceAdminContact(Admin v) {
        this.serviceAdminContact = v;
    }

    public Admin getServiceAdminContact() {
        return serviceAdminContact;
    }
}
