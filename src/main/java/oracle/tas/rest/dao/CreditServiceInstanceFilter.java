/*
 * Search criteria for CreditServiceInstanceDAO: only an identity domain id, null until set.
 */
package oracle.tas.rest.dao;

public class CreditServiceInstanceFilter {
    private String identityDomainId;

    public CreditServiceInstanceFilter() {
    }

    public void setIdentityDomainId(String v) {
        this.identityDomainId = v;
    }

    public String getIdentityDomainId() {
        return identityDomainId;
    }
}
