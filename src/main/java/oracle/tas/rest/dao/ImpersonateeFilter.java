/*
 * Search criteria for ImpersonationGrantDAO.findImpersonatees: a mutable bean of four Strings, all
 * null after construction, with one getter and setter each.
 */
package oracle.tas.rest.dao;

public class ImpersonateeFilter {
    /**
     * Names the impersonator; the other three fields describe the impersonatee, by an admin user
     * name, or by a user name with its identity domain name.
     */
    private String impersonatorOracleUserName;
    private String impersonateeAdminUserName;
    private String impersonateeUserUserName;
    private String impersonateeUserIdentityDomainName;

    public ImpersonateeFilter() {
    }

    public void setImpersonatorOracleUserName(String v) {
        this.impersonatorOracleUserName = v;
    }

    public String getImpersonatorOracleUserName() {
        return impersonatorOracleUserName;
    }

    public void setImpersonateeAdminUserName(String v) {
        this.impersonateeAdminUserName = v;
    }

    public String getImpersonateeAdminUserName() {
        return impersonateeAdminUserName;
    }

    public void setImpersonateeUserUserName(String v) {
        this.impersonateeUserUserName = v;
    }

    public String getImpersonateeUserUserName() {
        return impersonateeUserUserName;
    }

    public void setImpersonateeUserIdentityDomainName(String v) {
        this.impersonateeUserIdentityDomainName = v;
    }

    public String getImpersonateeUserIdentityDomainName() {
        return impersonateeUserIdentityDomainName;
    }
}
