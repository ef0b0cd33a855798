/*
 * Holds an Oracle user's identity for a grant: a user name, three name parts and an e-mail, each a
 * nullable string set and read on its own. No method combines the name parts into a display name,
 * so callers format them themselves.
 */
package oracle.tas.rest.model;

/**
 * An Oracle (operator) user taking part in an impersonation grant.
 */
public class ImpersonationGrantOracleUser {
    private String userName;
    private String lastName;
    private String firstName;
    private String middleName;
    private String email;

    public ImpersonationGrantOracleUser() {
    }

    public void setUserName(String v) {
        this.userName = v;
    }

    public String getUserName() {
        return userName;
    }

    public void setLastName(String v) {
        this.lastName = v;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String v) {
        this.firstName = v;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setMiddleName(String v) {
        this.middleName = v;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setEmail(String v) {
        this.email = v;
    }

    public String getEmail() {
        return email;
    }
}
