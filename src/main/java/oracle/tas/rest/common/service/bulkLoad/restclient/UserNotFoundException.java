/*
 * Checked exception type with only the default constructor and a serialVersionUID.
 */
package oracle.tas.rest.common.service.bulkLoad.restclient;

public class UserNotFoundException extends Exception {
    
    private static final long serialVersionUID = 1L;

}
