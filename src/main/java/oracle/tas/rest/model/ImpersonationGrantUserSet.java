package oracle.tas.rest.model;

/**
 * The users of an account that a grant lets an Oracle user impersonate.
 */
public class ImpersonationGrantUserSet {
    private String userName;
    private Account account;

    public ImpersonationGrantUserSet() {
    }

    public void setUserName(String v) {
        this.userName = v;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccount(Account v) {
        this.account = v;
    }

    public Account getAccount() {
        return account;
    }
}
