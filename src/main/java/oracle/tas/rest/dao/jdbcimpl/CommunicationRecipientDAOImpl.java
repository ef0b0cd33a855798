package oracle.tas.rest.dao.jdbcimpl;

import java.util.Collection;
import oracle.tas.rest.common.dao.jdbcimpl.BaseDAOImpl;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.dao.CommunicationRecipientDAO;
import oracle.tas.rest.dao.CommunicationRecipientFilter;
import oracle.tas.rest.model.CommunicationRecipients;

public class CommunicationRecipientDAOImpl extends BaseDAOImpl implements CommunicationRecipientDAO {
    public CommunicationRecipients find(CommunicationRecipientFilter filter, Projection p) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public Collection<String> syncIdmUsers() {
        throw new UnsupportedOperationException("not implemented yet");
    }

    public void syncAdminsToRecipients(String identityDomainId, String userName) {
        throw new UnsupportedOperationException("not implemented yet");
    }
}
