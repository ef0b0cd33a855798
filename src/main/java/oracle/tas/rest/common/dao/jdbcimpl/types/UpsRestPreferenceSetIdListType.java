/*
 * Sends a collection of preference set ids to the database as an Oracle
 * UPS_PREFERENCESET_ID_LIST_T array, keeping the collection's iteration order.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Represents the UPS server UPS_PREFERENCESET_ID_LIST_T type.
 */
public class UpsRestPreferenceSetIdListType extends AbstractSqlTypeValue {
    private Collection<String> ids;
    
    public UpsRestPreferenceSetIdListType(Collection<String> ids) {
        this.ids = ids;
    }

    protected Object createTypeValue(Connection sqlConn, int sqlType, String typeName) throws SQLException {
        // ids must not be null, or this throws NullPointerException; an empty collection gives an
        // empty ARRAY.
        Object[] idsArray = ids.toArray(new Object[ids.size()]);
        return new ARRAY(ArrayDescriptor.createDescriptor("UPS_PREFERENCESET_ID_LIST_T", sqlConn), sqlConn, idsArray);
    }    
}
