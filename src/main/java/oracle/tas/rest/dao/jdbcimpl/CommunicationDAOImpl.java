package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.dao.CommunicationDAO;
import oracle.tas.rest.model.Communication;

public class CommunicationDAOImpl extends BaseDAOImpl implements CommunicationDAO {
    public String create(Communication communication) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public void update(Communication communication) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public Communication findById(String id, Projection p) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
