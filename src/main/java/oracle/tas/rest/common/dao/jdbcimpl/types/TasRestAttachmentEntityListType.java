/*
 * Builds a TRA_CD_ENTITY_LIST_T ARRAY with one entity STRUCT per element. The items come either
 * ready-made or from an Attachment's related entities, wrapped in order. createTypeValue converts
 * every item on the same connection and packs the results.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.Attachment;
import oracle.tas.rest.model.AttachmentEntity;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * Collection of entities related to attachment
 */
public class TasRestAttachmentEntityListType extends AbstractSqlTypeValue
{
    private Collection<TasRestAttachmentEntityType> items;

    public TasRestAttachmentEntityListType(Collection<TasRestAttachmentEntityType> items)
    {
        this.items = items;
    }

    /**
     * A null attachment or a null entity collection leaves the list empty, so an empty array is
     * produced rather than a null.
     */
    public TasRestAttachmentEntityListType(Attachment att)
    {
        this.items = new ArrayList<TasRestAttachmentEntityType>();
        if (att != null && att.getRelatedEntities() != null)
        {
            for (AttachmentEntity t : att.getRelatedEntities())
            {
                this.items.add(new TasRestAttachmentEntityType(t));
            }
        }

    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // build array of STRUCT
        Object[] vals = new Object[items.size()];
        // Each element is converted with the same arguments; the element type uses its own fixed
        // type name.
        int i = 0;
        for (TasRestAttachmentEntityType type : items)
        {
            vals[i] = type.createTypeValue(conn, sqlType, typeName);
            i++;
        }
        // Array elements follow the iteration order of the items collection.
        return new ARRAY(ArrayDescriptor.createDescriptor("TRA_CD_ENTITY_LIST_T", conn), conn, vals);
    }
}
