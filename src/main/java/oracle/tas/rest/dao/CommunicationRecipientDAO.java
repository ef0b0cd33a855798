/*
 * Finds communication recipients by CommunicationRecipientFilter and a Projection, and offers two
 * sync operations, syncIdmUsers and syncAdminsToRecipients.
 */
package oracle.tas.rest.dao;

import java.util.Collection;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.CommunicationRecipients;

public interface CommunicationRecipientDAO {
    CommunicationRecipients find(CommunicationRecipientFilter filter, Projection p);
    Collection<String> syncIdmUsers();
    void syncAdminsToRecipients(String identityDomainId, String userName);
}
