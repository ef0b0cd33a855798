/*
 * Writes compute service instances: create takes a batch, deleteByIdentityDomain a domain id, and
 * deleteUnlisted the synced entitlement instances with the listed instances.
 */
package oracle.tas.rest.dao;

import java.util.Collection;

import oracle.tas.rest.model.ComputeServiceInstances;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;

public interface ComputeServiceInstanceDAO {
    void create(ComputeServiceInstances instances);
    void deleteByIdentityDomain(String identityDomainId);
    void deleteUnlisted(Collection<CreditEntitlementServiceInstance> synced, ComputeServiceInstances listed);
}
