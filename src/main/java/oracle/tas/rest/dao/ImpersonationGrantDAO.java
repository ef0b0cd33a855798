/*
 * Finds impersonatees by ImpersonateeFilter and offers cleanupOldImpersonationGrants, which takes
 * no arguments.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.Impersonatees;

public interface ImpersonationGrantDAO {
    Impersonatees findImpersonatees(ImpersonateeFilter filter, Projection p);
    void cleanupOldImpersonationGrants();
}
