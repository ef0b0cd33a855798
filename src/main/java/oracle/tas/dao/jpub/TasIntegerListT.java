/*
 * Wraps the TAS_INTEGER_LIST_T collection as an Integer array, which TasListT sends and reads back
 * as an ARRAY.
 */
package oracle.tas.dao.jpub;

import oracle.sql.ORADataFactory;

/**
 * The TAS_INTEGER_LIST_T collection: a list of integers.
 */
public class TasIntegerListT extends TasListT {
    public static final String _SQL_NAME = "TAS_INTEGER_LIST_T";
    private static final TasIntegerListT _factory = new TasIntegerListT(new Integer[0]);

    public TasIntegerListT(Integer[] a) {
        super(_SQL_NAME, a);
    }

    public static ORADataFactory getORADataFactory() {
        return _factory;
    }

    @Override
    protected TasListT create(Object[] elements) {
        Integer[] a = new Integer[elements.length];
        for (int i = 0; i < a.length; i++) {
            // Elements read back can be of any Number type, so each is narrowed with intValue,
            // which drops any fraction (7.9 gives 7); nulls stay null.
            a[i] = elements[i] == null ? null : ((Number) elements[i]).intValue();
        }
        return new TasIntegerListT(a);
    }

    public Integer[] getArray() {
        // The cast holds because both the constructor and create store an Integer array; unlike
        // the string lists, this returns the stored array itself.
        return (Integer[]) elements;
    }
}
