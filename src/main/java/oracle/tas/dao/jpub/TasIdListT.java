/*
 * Wraps the TAS_ID_LIST_T collection as an array of id strings; TasListT sends it as an ARRAY and
 * passes the elements it reads back to create.
 */
package oracle.tas.dao.jpub;

import oracle.sql.ORADataFactory;

/**
 * The TAS_ID_LIST_T collection: a list of ids.
 */
public class TasIdListT extends TasListT {
    public static final String _SQL_NAME = "TAS_ID_LIST_T";
    /**
     * An empty instance kept only to act as the factory.
     */
    private static final TasIdListT _factory = new TasIdListT(new String[0]);

    public TasIdListT(String[] a) {
        super(_SQL_NAME, a);
    }

    public static ORADataFactory getORADataFactory() {
        return _factory;
    }

    @Override
    protected TasListT create(Object[] elements) {
        return new TasIdListT(strings(elements));
    }

    /**
     * Returns a fresh copy on each call, so changing it leaves this list unchanged.
     */
    public String[] getArray() {
        return strings(elements);
    }
}
