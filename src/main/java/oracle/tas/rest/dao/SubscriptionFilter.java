/*
 * Search criteria for SubscriptionDAO.findSubscriptions: one identity domain id, null until set;
 * the accessors spell it identitydomainId.
 */
package oracle.tas.rest.dao;

public class SubscriptionFilter {
    private String identitydomainId;

    public SubscriptionFilter() {
    }

    public void setIdentitydomainId(String v) {
        this.identitydomainId = v;
    }

    public String getIdentitydomainId() {
        return identitydomainId;
    }
}
