package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A role assigned to an admin, and the scope (identity domain, service or subscription) it is
 * assigned on.
 */
@XmlRootElement
public class Role {
    private RoleNames role;
    private ScopeTypes scopeType;
    private ScopeResource scopeResource;

    public Role() {
    }

    public enum RoleNames {
        admin,
        buyer
    }

    public enum ScopeTypes {
        identityDomain,
        service,
        subscription
    }

    /**
     * The resource the role is scoped to, e.g. the subscription id of a service role.
     */
    public static class ScopeResource {
        private String scopeId;

        public void setScopeId(String v) {
            this.scopeId = v;
        }

        public String getScopeId() {
            return scopeId;
        }
    }

    public void setRole(RoleNames v) {
        this.role = v;
    }

    public RoleNames getRole() {
        return role;
    }

    public void setScopeType(ScopeTypes v) {
        this.scopeType = v;
    }

    public ScopeTypes getScopeType() {
        return scopeType;
    }

    public void setScopeResource(ScopeResource v) {
        this.scopeResource = v;
    }

    public ScopeResource getScopeResource() {
        return scopeResource;
    }
}
