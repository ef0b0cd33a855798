/*
 * User record for JAXB binding: login, display name, first and last name, email, and a list of
 * CentrallyAccessedRole entries that each hold a role name.
 */
package oracle.tas.rest.model;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CentrallyAccessedUser {

    private String login;
    /**
     * displayName is stored on its own and is not built from firstName and lastName, so the three
     * can disagree.
     */
    private String displayName;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * roles is null when none were set, so readers check for null before iterating.
     */
    private List<CentrallyAccessedRole> roles;

    public CentrallyAccessedUser() {
    }

    public void setLogin(String v) {
        this.login = v;
    }

    public String getLogin() {
        return login;
    }

    public void setDisplayName(String v) {
        this.displayName = v;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setFirstName(String v) {
        this.firstName = v;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String v) {
        this.lastName = v;
    }

    public String getLastName() {
        return lastName;
    }

    public void setEmail(String v) {
        this.email = v;
    }

    public String getEmail() {
        return email;
    }

    public void setRoles(List<CentrallyAccessedRole> v) {
        this.roles = v;
    }

    public List<CentrallyAccessedRole> getRoles() {
        return roles;
    }
}
