// Stand-in for Oracle Platform Security Services (JPS): a user name and password kept under a
// map and key of the credential store.
package oracle.security.jps.service.credstore;

public class PasswordCredential {
    private final String name;
    private final char[] password;

    public PasswordCredential(String name, char[] password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public char[] getPassword() {
        return password;
    }
}
