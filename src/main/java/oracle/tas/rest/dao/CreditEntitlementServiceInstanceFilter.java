/*
 * Search criteria for findCreditEntitlementServiceInstances: only an identity domain id, null
 * until set.
 */
package oracle.tas.rest.dao;

public class CreditEntitlementServiceInstanceFilter {
    private String identityDomainId;

    public CreditEntitlementServiceInstanceFilter() {
    }

    public void setIdentityDomainId(String v) {
        this.identityDomainId = v;
    }

    public String getIdentityDomainId() {
        return identityDomainId;
    }
}
