/*
 * Contract for turning a bulk request into the list of identity operations to dispatch.
 */
package oracle.tas.rest.common.service.bulkLoad;

import java.util.List;

import oracle.tas.rest.model.BulkRequest;

public interface  BatchOperationConverter {
    
    public List<IdentityOperation> getIdentityOperations(BulkRequest req);
}
