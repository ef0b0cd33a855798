package oracle.tas.rest.dao;

import oracle.tas.rest.model.PaasServiceInstances;

public interface PaasServiceInstanceDAO {
    void create(PaasServiceInstances instances);
    void deleteByIdentityDomain(String identityDomainId);
}
