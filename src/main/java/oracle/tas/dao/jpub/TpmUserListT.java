/*
 * Wraps the TPM_USER_LIST_T collection of account names as a string array, which TasListT sends
 * and reads back as an ARRAY.
 */
package oracle.tas.dao.jpub;

import oracle.sql.ORADataFactory;

/**
 * The TPM_USER_LIST_T collection: a list of user account names.
 */
public class TpmUserListT extends TasListT {
    public static final String _SQL_NAME = "TPM_USER_LIST_T";
    /**
     * An empty instance that serves only as the factory getORADataFactory returns.
     */
    private static final TpmUserListT _factory = new TpmUserListT(new String[0]);

    public TpmUserListT(String[] a) {
        super(_SQL_NAME, a);
    }

    public static ORADataFactory getORADataFactory() {
        return _factory;
    }

    @Override
    protected TasListT create(Object[] elements) {
        return new TpmUserListT(strings(elements));
    }

    public String[] getArray() {
        // Each call copies the elements into a new array and converts any non-string element with
        // toString.
        return strings(elements);
    }
}
