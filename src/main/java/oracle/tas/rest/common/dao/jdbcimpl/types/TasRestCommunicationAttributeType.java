/*
 * Turns one AttributeValue into a TRA_CM_ATTRIBUTE_T STRUCT holding its name and value; it serves
 * as the element of TasRestCommunicationAttributeListType.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.model.AttributeValue;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * This structure contains informations about single attribute value
 */
public class TasRestCommunicationAttributeType extends AbstractSqlTypeValue
{
    private AttributeValue attr;

    public TasRestCommunicationAttributeType(AttributeValue attr)
    {
        this.attr = attr;
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {

        // Name comes first, then value, matching the struct's attribute positions.
        Object[] vals = new Object[] {
                attr.getName(),
                attr.getValue() };
        return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_ATTRIBUTE_T", conn), conn, vals);
    }

}
