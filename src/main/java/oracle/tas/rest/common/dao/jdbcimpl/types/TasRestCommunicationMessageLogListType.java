/*
 * Builds a TRA_CM_MLOG_LIST_T ARRAY of message-log STRUCTs and keeps the element objects. Some
 * elements may create temporary BLOBs, and only close releases them, so close belongs after the
 * statement that used the array has run.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.CommunicationMessageLog;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * A collection of CommunicationMessageLogs
 */
public class TasRestCommunicationMessageLogListType extends AbstractSqlTypeValue
{
    private Collection<TasRestCommunicationMessageLogType> items;

    public TasRestCommunicationMessageLogListType(Collection<CommunicationMessageLog> attrs)
    {
        this.items = new ArrayList<TasRestCommunicationMessageLogType>();
        // A null collection gives an empty list and an empty array.
        if (attrs != null)
            for (CommunicationMessageLog t : attrs)
            {
                this.items.add(new TasRestCommunicationMessageLogType(t));
            }
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // build array of STRUCT
        Object[] vals = new Object[items.size()];
        int i = 0;
        for (TasRestCommunicationMessageLogType type : items)
        {
            vals[i] = type.createTypeValue(conn, sqlType, typeName);
            i++;
        }
        return new ARRAY(ArrayDescriptor.createDescriptor("TRA_CM_MLOG_LIST_T", conn), conn, vals);
    }

    /**
     * Delegates to each element; elements that created no BLOB have nothing to release.
     */
    public void close()
    {
        if (items != null)
            for (TasRestCommunicationMessageLogType i : items)
                i.close();
    }
}
