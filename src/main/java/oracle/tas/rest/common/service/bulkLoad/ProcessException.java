/*
 * Checked exception that adds nothing to Exception beyond a fixed serialVersionUID.
 */
package oracle.tas.rest.common.service.bulkLoad;

public class ProcessException extends Exception {
	private static final long serialVersionUID = 1L;

}
