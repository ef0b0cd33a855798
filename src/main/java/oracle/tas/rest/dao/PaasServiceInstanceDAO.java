/*
 * Writes PaaS service instances: create takes a batch, deleteByIdentityDomain a domain id, and
 * deleteUnlisted the synced entitlement instances with the listed instances.
 */
package oracle.tas.rest.dao;

import java.util.Collection;

import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.PaasServiceInstances;

public interface PaasServiceInstanceDAO {
    void create(PaasServiceInstances instances);
    void deleteByIdentityDomain(String identityDomainId);
    void deleteUnlisted(Collection<CreditEntitlementServiceInstance> synced, PaasServiceInstances listed);
}
