/*
 * Looks up communication types, either as a filtered list through CommunicationTypeFilter or one
 * by id, each read shaped by a Projection.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.CommunicationType;
import oracle.tas.rest.model.CommunicationTypes;

public interface CommunicationTypeDAO {
    CommunicationTypes findCommunicationTypes(CommunicationTypeFilter filter, Projection p);
    CommunicationType findById(String id, Projection p);
}
