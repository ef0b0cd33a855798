/*
 * Turns an AttachmentEntity into a TRA_CD_ENTITY_T STRUCT that carries only ids: the entity's own
 * id and those of its subscription, its credit entitlement service instance and its credit service
 * instance. TasRestAttachmentEntityListType uses it for each array element.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.AttachmentEntity;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * This structure contains subscription of credit service instance that have to be attached with given
 * attachment
 */
public class TasRestAttachmentEntityType extends AbstractSqlTypeValue
{
    private AttachmentEntity o;

    public TasRestAttachmentEntityType(AttachmentEntity o)
    {
        this.o = o;
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // Positional values in the struct's attribute order, each id taken through
        // getIdFromPojoNoThrow.
        Object[] vals = new Object[] {
        DataUtils.getIdFromPojoNoThrow(o),
                DataUtils.getIdFromPojoNoThrow(o.getSubscription()),
                DataUtils.getIdFromPojoNoThrow(o.getCreditEntitlementServiceInstance()),
                DataUtils.getIdFromPojoNoThrow(o.getCreditServiceInstance()),
        };
        return new STRUCT(StructDescriptor.createDescriptor("TRA_CD_ENTITY_T", conn), conn, vals);
    }

}
