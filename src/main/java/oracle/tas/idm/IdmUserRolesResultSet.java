package oracle.tas.idm;

import java.util.List;

/**
 * The roles of one user in one identity domain. The role list is null when the domain is not in
 * the identity cache.
 */
public class IdmUserRolesResultSet {
    private final String identityDomainName;
    private final List<IdmRole> roleList;

    public IdmUserRolesResultSet(String identityDomainName, List<IdmRole> roleList) {
        this.identityDomainName = identityDomainName;
        this.roleList = roleList;
    }

    public String getIdentityDomainName() {
        return identityDomainName;
    }

    public List<IdmRole> getRoleList() {
        return roleList;
    }
}
