package oracle.tas;

import oracle.tas.dao.jpub.TasET;

/**
 * Turns the error object a TAS database procedure hands back into a TasException.
 */
public class TasExceptionHandler {
    private static final TasExceptionHandler s_instance = new TasExceptionHandler();

    public static TasExceptionHandler getInstance() {
        return s_instance;
    }

    /**
     * A null error object means the call succeeded; any other one is thrown as a TasException.
     */
    public void handleExceptions(TasET tasET) throws TasException {
        if (tasET != null) {
            throw new TasException(tasET);
        }
    }
}
