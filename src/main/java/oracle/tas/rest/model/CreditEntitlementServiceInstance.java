/*
 * Describes a credit entitlement service instance as a JAXB root-element bean. It holds its
 * subscription by id, its identity domain and service as objects, an admin user name and a
 * collection of endpoints. Each accessor only stores or returns its field.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;
import oracle.tas.rest.common.model.CreditServiceInstanceEndPoint;

/**
 * A credit entitlement service instance (metered service) of an identity domain.
 */
@XmlRootElement
public class CreditEntitlementServiceInstance {
    private String id;
    /**
     * Unlike identityDomain and service, the subscription is held only by id string.
     */
    private String subscriptionId;
    private IdentityDomain identityDomain;
    private Service service;
    /**
     * Plain user name string. Nothing here checks it against the identity domain.
     */
    private String serviceAdminUsername;
    /**
     * The element type comes from the common.model package. The collection is kept by reference
     * and is null until set.
     */
    private Collection<CreditServiceInstanceEndPoint> serviceInstanceEndPoints;

    public CreditEntitlementServiceInstance() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setSubscriptionId(String v) {
        this.subscriptionId = v;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setIdentityDomain(IdentityDomain v) {
        this.identityDomain = v;
    }

    public IdentityDomain getIdentityDomain() {
        return identityDomain;
    }

    public void setService(Service v) {
        this.service = v;
    }

    public Service getService() {
        return service;
    }

    public void setServiceAdminUsername(String v) {
        this.serviceAdminUsername = v;
    }

    public String getServiceAdminUsername() {
        return serviceAdminUsername;
    }

    public void setServiceInstanceEndPoints(Collection<CreditServiceInstanceEndPoint> v) {
        this.serviceInstanceEndPoints = v;
    }

    public Collection<CreditServiceInstanceEndPoint> getServiceInstanceEndPoints() {
        return serviceInstanceEndPoints;
    }
}
