package oracle.tas.rest.model;

/**
 * A customer user of an identity domain taking part in an impersonation grant.
 */
public class ImpersonationGrantAdminUser {
    private String userName;
    private IdentityDomain identityDomain;

    public ImpersonationGrantAdminUser() {
    }

    public void setUserName(String v) {
        this.userName = v;
    }

    public String getUserName() {
        return userName;
    }

    public void setIdentityDomain(IdentityDomain v) {
        this.identityDomain = v;
    }

    public IdentityDomain getIdentityDomain() {
        return identityDomain;
    }
}
