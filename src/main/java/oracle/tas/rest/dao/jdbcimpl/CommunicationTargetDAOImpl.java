package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.dao.CommunicationTargetDAO;
import oracle.tas.rest.dao.CommunicationTargetFilter;
import oracle.tas.rest.model.CommunicationTargets;

public class CommunicationTargetDAOImpl extends BaseDAOImpl implements CommunicationTargetDAO {
    public CommunicationTargets findTargets(CommunicationTargetFilter filter, Projection p) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
