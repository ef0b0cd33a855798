package oracle.tas.rest.dao.jdbcimpl;

import java.util.Collection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.dao.CommunicationMessageDAO;
import oracle.tas.rest.model.CommunicationMessage;
import oracle.tas.rest.model.CommunicationMessageBatch;
import oracle.tas.rest.model.GenericServiceInstance;

public class CommunicationMessageDAOImpl extends BaseDAOImpl implements CommunicationMessageDAO {
    public CommunicationMessage findById(String id, Projection p) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public Collection<GenericServiceInstance> getServiceInstanceBatch(Collection<String> subscriptionIds, Collection<String> cesiIds, Collection<String> csiIds, String messageId) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public Collection<CommunicationMessageBatch> fetchMessageBatchesToSend() {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public void updateMessageBatch(CommunicationMessageBatch batch) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
