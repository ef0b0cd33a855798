/*
 * Carries an identity domain as a mutable bean: an id and name, a lifecycle status, a creation
 * time, an admin user name, and links to its credit Account and DataCenter. The nested enum gives
 * the three statuses a domain can have; nothing in this class moves a domain between them.
 */
package oracle.tas.rest.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An identity domain (tenant). RestUserContext prefers an ACTIVE domain over archived ones of the same name.
 */
@XmlRootElement
public class IdentityDomain {
    private String id;
    private String name;
    /**
     * Null until set; no default status is assigned.
     */
    private IdentityDomainStatus status;
    private Date createdOn;
    private String adminUserName;
    private Account creditAccount;
    private DataCenter dataCenter;

    public IdentityDomain() {
    }

    /**
     * Declared in the order ACTIVE, ARCHIVED, ARCHIVE_PURGED, so ordinal and compareTo follow that
     * order.
     */
    public enum IdentityDomainStatus {
        ACTIVE,
        ARCHIVED,
        ARCHIVE_PURGED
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

    public void setStatus(IdentityDomainStatus v) {
        this.status = v;
    }

    public IdentityDomainStatus getStatus() {
        return status;
    }

    public void setCreatedOn(Date v) {
        this.createdOn = v;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setAdminUserName(String v) {
        this.adminUserName = v;
    }

    public String getAdminUserName() {
        return adminUserName;
    }

    public void setCreditAccount(Account v) {
        this.creditAccount = v;
    }

    public Account getCreditAccount() {
        return creditAccount;
    }

    public void setDataCenter(DataCenter v) {
        this.dataCenter = v;
    }

    public DataCenter getDataCenter() {
        return dataCenter;
    }
}
