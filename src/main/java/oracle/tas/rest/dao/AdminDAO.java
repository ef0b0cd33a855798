/*
 * Finds admins one page per Projection; AdminDAOImpl is its JDBC version.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.Admins;

public interface AdminDAO {
    Admins findAdmins(String userName, String identityDomainId, String email, String roleName, String scopeType, Projection p);
}
