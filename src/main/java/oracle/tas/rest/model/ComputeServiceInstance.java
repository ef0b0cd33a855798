/*
 * Describes one compute service instance as a JAXB root-element bean. It links to its service and
 * its parent credit entitlement service instance as objects and holds name, status and creation
 * date. Accessors only store or return their fields.
 */
package oracle.tas.rest.model;

import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A compute service instance under a credit entitlement service instance.
 */
@XmlRootElement
public class ComputeServiceInstance {
    private String id;
    private Service service;
    /**
     * The parent credit entitlement service instance is held as a whole object, so a change to
     * that object shows through every instance that shares it.
     */
    private CreditEntitlementServiceInstance creditEntitlementServiceInstance;
    private String name;
    /**
     * A free-form String rather than an enum, so no set of allowed values is enforced here.
     */
    private String status;
    /**
     * Getter and setter share the same mutable Date instance with the caller.
     */
    private Date createdOn;

    public ComputeServiceInstance() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setService(Service v) {
        this.service = v;
    }

    public Service getService() {
        return service;
    }

    public void setCreditEntitlementServiceInstance(CreditEntitlementServiceInstance v) {
        this.creditEntitlementServiceInstance = v;
    }

    public CreditEntitlementServiceInstance getCreditEntitlementServiceInstance() {
        return creditEntitlementServiceInstance;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }

    public void setStatus(String v) {
        this.status = v;
    }

    public String getStatus() {
        return status;
    }

    public void setCreatedOn(Date v) {
        this.createdOn = v;
    }

    public Date getCreatedOn() {
        return createdOn;
    }
}
