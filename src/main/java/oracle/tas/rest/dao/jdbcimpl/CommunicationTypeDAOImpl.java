package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.dao.CommunicationTypeDAO;
import oracle.tas.rest.dao.CommunicationTypeFilter;
import oracle.tas.rest.model.CommunicationType;
import oracle.tas.rest.model.CommunicationTypes;

public class CommunicationTypeDAOImpl extends BaseDAOImpl implements CommunicationTypeDAO {
    public CommunicationTypes findCommunicationTypes(CommunicationTypeFilter filter, Projection p) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public CommunicationType findById(String id, Projection p) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
