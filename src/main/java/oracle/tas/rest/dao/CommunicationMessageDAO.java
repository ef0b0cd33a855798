/*
 * Reads communication messages and their send batches: fetchMessageBatchesToSend supplies batches
 * and updateMessageBatch stores one back; getServiceInstanceBatch takes subscription, cesi and csi
 * ids with a message id.
 */
package oracle.tas.rest.dao;

import java.util.Collection;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.CommunicationMessage;
import oracle.tas.rest.model.CommunicationMessageBatch;
import oracle.tas.rest.model.GenericServiceInstance;

public interface CommunicationMessageDAO {
    CommunicationMessage findById(String id, Projection p);
    Collection<GenericServiceInstance> getServiceInstanceBatch(Collection<String> subscriptionIds, Collection<String> cesiIds, Collection<String> csiIds, String messageId);
    Collection<CommunicationMessageBatch> fetchMessageBatchesToSend();
    void updateMessageBatch(CommunicationMessageBatch batch);
}
