/*
 * Finds credit service instances by CreditServiceInstanceFilter, paged by a Projection.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.CreditServiceInstances;

public interface CreditServiceInstanceDAO {
    CreditServiceInstances findCreditServiceInstances(CreditServiceInstanceFilter filter, Projection p);
}
