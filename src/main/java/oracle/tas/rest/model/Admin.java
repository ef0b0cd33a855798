/*
 * Admin user record for JAXB: id, user name, email and a wrapper around the assigned roles, with
 * nothing but getters and setters.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Admin {

    private String id;
    private String userName;
    private String email;
    /**
     * The roles sit in an AssignedRoles wrapper, so the XML nests them as items under
     * assignedRoles. The field is null when no roles were set.
     */
    private AssignedRoles assignedRoles;

    public Admin() {
    }

    /**
     * The roles assigned to the admin; callers walk getItems().
     */
    public static class AssignedRoles {
        private Collection<Role> items;

        /**
         * The public no-argument constructor lets JAXB create the nested wrapper on its own.
         */
        public AssignedRoles() {
        }

        public void setItems(Collection<Role> v) {
            this.items = v;
        }

        public Collection<Role> getItems() {
            return items;
        }
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setUserName(String v) {
        this.userName = v;
    }

    public String getUserName() {
        return userName;
    }

    public void setEmail(String v) {
        this.email = v;
    }

    public String getEmail() {
        return email;
    }

    public void setAssignedRoles(AssignedRoles v) {
        this.assignedRoles = v;
    }

    public AssignedRoles getAssignedRoles() {
        return assignedRoles;
    }
}
