/*
 * Maps one instance from the service manager's JSON listing. Jackson fills each field through its
 * setter by property name, and the nested Service carries the type, such as DBCS. The credit
 * entitlement is a property like the others, so it is written out when set and left out when null.
 */
package oracle.tas.rest.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A PaaS service instance, as listed by the PaaS service manager, e.g.
 * {"id":"db1","name":"db1","service":{"type":"DBCS"},"status":"RUNNING","createdOn":1500000000000}.
 * Unknown fields are ignored; the credit entitlement is set by SyncPaasInstancesTask.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaasServiceInstance {
    private String id;
    private String name;
    private String description;
    /**
     * Nested object such as {"type":"DBCS"}; Service also ignores unknown fields, so extra keys
     * inside it are dropped too.
     */
    private Service service;
    private String serviceVersion;
    private String releaseVersion;
    private String computeSiteName;
    /**
     * Free text such as "RUNNING" with no enum check, so any status string from the service passes
     * through as is.
     */
    private String status;
    private String createdBy;
    /**
     * A numeric value like 1500000000000 is read by Jackson as epoch milliseconds; a text date
     * would instead have to match the date format of the mapper used.
     */
    private Date createdOn;
    /**
     * Has no ignore annotation, so it is read from and written to JSON like the other fields. When
     * null it is left out by the NON_NULL mapper.
     */
    private CreditEntitlementServiceInstance creditEntitlementServiceInstance;

    public PaasServiceInstance() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String v) {
        this.description = v;
    }

    public String getDescription() {
        return description;
    }

    public void setService(Service v) {
        this.service = v;
    }

    public Service getService() {
        return service;
    }

    public void setServiceVersion(String v) {
        this.serviceVersion = v;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public void setReleaseVersion(String v) {
        this.releaseVersion = v;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setComputeSiteName(String v) {
        this.computeSiteName = v;
    }

    public String getComputeSiteName() {
        return computeSiteName;
    }

    public void setStatus(String v) {
        this.status = v;
    }

    public String getStatus() {
        return status;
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

    public void setCreditEntitlementServiceInstance(CreditEntitlementServiceInstance v) {
        this.creditEntitlementServiceInstance = v;
    }

    public CreditEntitlementServiceInstance getCreditEntitlementServiceInstance() {
        return creditEntitlementServiceInstance;
    }
}
