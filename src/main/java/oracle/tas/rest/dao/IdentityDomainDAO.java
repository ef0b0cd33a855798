/*
 * Finds identity domains by IdentityDomainFilter, paged by a Projection.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.IdentityDomains;

public interface IdentityDomainDAO {
    IdentityDomains findIdentityDomains(IdentityDomainFilter filter, Projection p);
}
