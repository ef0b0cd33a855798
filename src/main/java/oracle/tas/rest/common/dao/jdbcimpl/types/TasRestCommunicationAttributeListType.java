/*
 * Builds a TRA_CM_ATTRIBUTE_LIST_T ARRAY from AttributeValue objects. Each value is wrapped in a
 * TasRestCommunicationAttributeType when the list is built and becomes a name/value STRUCT in
 * createTypeValue, in iteration order.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.AttributeValue;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * A collection of CommunicationMessage's attributes
 */
public class TasRestCommunicationAttributeListType extends AbstractSqlTypeValue
{
    private Collection<TasRestCommunicationAttributeType> items;

    public TasRestCommunicationAttributeListType(Collection<AttributeValue> attrs)
    {
        this.items = new ArrayList<TasRestCommunicationAttributeType>();
        // A null collection leaves the list empty, giving an empty array.
        if (attrs != null)
            for (AttributeValue t : attrs)
            {
                this.items.add(new TasRestCommunicationAttributeType(t));
            }
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // build array of STRUCT
        Object[] vals = new Object[items.size()];
        int i = 0;
        for (TasRestCommunicationAttributeType type : items)
        {
            // Every element is converted on the same connection before the array is created.
            vals[i] = type.createTypeValue(conn, sqlType, typeName);
            i++;
        }
        return new ARRAY(ArrayDescriptor.createDescriptor("TRA_CM_ATTRIBUTE_LIST_T", conn), conn, vals);
    }
}
