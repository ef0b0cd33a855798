package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.dao.PaasServiceInstanceDAO;
import oracle.tas.rest.model.PaasServiceInstances;

public class PaasServiceInstanceDAOImpl extends BaseDAOImpl implements PaasServiceInstanceDAO {
    public void create(PaasServiceInstances instances) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public void deleteByIdentityDomain(String identityDomainId) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
