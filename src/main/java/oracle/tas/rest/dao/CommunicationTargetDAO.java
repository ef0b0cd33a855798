/*
 * Finds communication targets matching a CommunicationTargetFilter, paged by a Projection.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.CommunicationTargets;

public interface CommunicationTargetDAO {
    CommunicationTargets findTargets(CommunicationTargetFilter filter, Projection p);
}
