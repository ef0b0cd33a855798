package oracle.tas.security;

/**
 * A user name and password read from the credential store.
 */
public class Credential {
    private final String userName;
    private final String password;

    public Credential(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
