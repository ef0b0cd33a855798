/*
 * A checked exception declaring no constructors or fields besides serialVersionUID.
 */
package oracle.tas.rest.common.service.bulkLoad.restclient;

public class IdmRestException extends Exception {
    
    private static final long serialVersionUID = 1L;

}
