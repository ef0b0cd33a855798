package oracle.tas.rest.dao;

import oracle.tas.rest.model.ComputeServiceInstances;

public interface ComputeServiceInstanceDAO {
    void create(ComputeServiceInstances instances);
    void deleteByIdentityDomain(String identityDomainId);
}
