/*
 * Creates, updates and finds communications by id, with a Projection shaping the read.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.model.Communication;

public interface CommunicationDAO {
    String create(Communication communication);
    void update(Communication communication);
    Communication findById(String id, Projection p);
}
