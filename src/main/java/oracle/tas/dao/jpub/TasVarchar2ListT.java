/*
 * Wraps the TAS_VARCHAR2_LIST_T collection as a string array; TasListT turns it into an ARRAY and
 * hands the elements it reads back to create.
 */
package oracle.tas.dao.jpub;

import oracle.sql.ORADataFactory;

/**
 * The TAS_VARCHAR2_LIST_T collection: a list of strings.
 */
public class TasVarchar2ListT extends TasListT {
    public static final String _SQL_NAME = "TAS_VARCHAR2_LIST_T";
    private static final TasVarchar2ListT _factory = new TasVarchar2ListT(new String[0]);

    public TasVarchar2ListT(String[] a) {
        super(_SQL_NAME, a);
    }

    public static ORADataFactory getORADataFactory() {
        return _factory;
    }

    @Override
    protected TasListT create(Object[] elements) {
        // Each element read back is turned into a string with toString; nulls are kept.
        return new TasVarchar2ListT(strings(elements));
    }

    public String[] getArray() {
        // Builds a new array on each call, so the stored elements stay as they were given.
        return strings(elements);
    }
}
