/*
 * Reads credit entitlement service instances, either by CreditEntitlementServiceInstanceFilter or,
 * for syncing, by service names with an activeOnly flag; both take a Projection.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.CreditEntitlementServiceInstances;

public interface CreditEntitlementServiceInstanceDAO {
    CreditEntitlementServiceInstances findCreditEntitlementServiceInstances(CreditEntitlementServiceInstanceFilter filter, Projection p);
    CreditEntitlementServiceInstances findCesiToSync(String[] serviceNames, Projection p, boolean activeOnly);
}
