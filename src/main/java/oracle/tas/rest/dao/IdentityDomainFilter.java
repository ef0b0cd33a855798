/*
 * Search criteria for IdentityDomainDAO.findIdentityDomains: id, name and customer zone, each a
 * String that stays null until its setter runs.
 */
package oracle.tas.rest.dao;

public class IdentityDomainFilter {
    private String id;
    private String name;
    private String customerZone;

    public IdentityDomainFilter() {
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

    public void setCustomerZone(String v) {
        this.customerZone = v;
    }

    public String getCustomerZone() {
        return customerZone;
    }
}
