package oracle.tas.rest.common.service.bulkLoad;

/**
 * Implemented by various classes that can dispatch User operations
 */
public interface IdentityOperationDispatcher {
	/**
	 * Returns the outcome as a result object rather than throwing.
	 */
	public RestOperationResult dispatch(IdentityOperation op);
}
