/*
 * Mutable bean of the admin's user name, first and last name, email and password, each null until
 * set. ServiceUpdateInstructions sends one to SDI, and ServiceUpdateFulfillment brings one back.
 */
package oracle.tas.provision.sdi;

/** Service administrator that an SDI update order creates. */
public class AdminUser {
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returned exactly as set, with no masking or transformation.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
