/*
 * Turns an Attachment into a TRA_CD_ATTACHMENT_T STRUCT. It nests two collections built from the
 * same attachment: translation attributes through TasRestTranslationAttributeListType and related
 * entities through TasRestAttachmentEntityListType. Both nested values are created on the same
 * connection before the outer struct, so an exception in either ends the whole conversion.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.Attachment;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * This structure contains information of an attachment.
 */
public class TasRestAttachmentType extends AbstractSqlTypeValue
{
    private Attachment o;

    public TasRestAttachmentType(Attachment o)
    {
        this.o = o;
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // Both helpers read from the same attachment; the entity list is empty when the attachment
        // has no related entities.
        TasRestAttachmentEntityListType entities = new TasRestAttachmentEntityListType(o);
        TasRestTranslationAttributeListType attrs = TasRestTranslationAttributeListType.buildTasRestTranslationAttributeListType(o);
        // Positional values in the struct's attribute order. Category and type each give an id and
        // a name, and the name is null when the object is absent. Publication frequency is stored
        // as its enum name. Hidden counts as true only for Boolean.TRUE, so a null flag is stored
        // as false.
        Object[] vals = new Object[] {
                DataUtils.getIdFromPojoNoThrow(o),
                o.getName(),
                o.getDescription(),
                DataUtils.getIdFromPojoNoThrow(o.getAttachmentCategory()),
                o.getAttachmentCategory() != null ? o.getAttachmentCategory().getName() : null,
                DataUtils.getIdFromPojoNoThrow(o.getAttachmentType()),
                o.getAttachmentType() != null ? o.getAttachmentType().getName() : null,
                o.getPublicationFrequency() != null ? o.getPublicationFrequency().name() : null,
                o.getCreatedBy(),
                DataUtils.getDBTimestampFromJavaDate(o.getCreatedOn()),
                o.getModifiedBy(),
                DataUtils.getDBTimestampFromJavaDate(o.getModifiedOn()),
                DataUtils.getDBTimestampFromJavaDate(o.getStartDate()),
                DataUtils.getDBTimestampFromJavaDate(o.getEndDate()),
                DataUtils.getDBTimestampFromJavaDate(o.getRetentionEndDate()),
                attrs.createTypeValue(conn, sqlType, typeName),
                entities.createTypeValue(conn, sqlType, typeName),
                DataUtils.getDBBooleanFromJavaBoolean(Boolean.TRUE.equals(o.getHidden())) };
        // The outer descriptor is looked up by its fixed name, whatever typeName is passed in.
        return new STRUCT(StructDescriptor.createDescriptor("TRA_CD_ATTACHMENT_T", conn), conn, vals);
    }

    @Override
    public String toString()
    {
        return o.toString();
    }
}
