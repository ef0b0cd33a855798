/*
 * Turns an AttachmentDocument into a TRA_CD_DOCUMENT_T STRUCT for a stored-procedure call, through
 * Spring's AbstractSqlTypeValue. createTypeValue first checks the content type against a
 * configured pattern. It then copies the document's stream into a temporary BLOB, enforcing a
 * configured size limit, and places that BLOB in the struct. The BLOB stays in a field so that
 * close, called once the statement has run, can close it and free the temporary LOB.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.sql.BLOB;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.exceptions.UnsupportedMediaTypeException;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.AttachmentDocument;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * This structure contains document data of an attachment
 */
public class TasRestAttachmentDocumentType extends AbstractSqlTypeValue
{
    private static Logger s_logger = Logger.getLogger(TasRestAttachmentDocumentType.class.getName());
    /**
     * Source document; its data stream is consumed by createTypeValue and is not reset.
     */
    private AttachmentDocument o;
    /**
     * Set as soon as the temporary BLOB exists, before the copy starts, so close can free it even
     * when the copy or the size check throws.
     */
    private BLOB blob = null;

    public TasRestAttachmentDocumentType(AttachmentDocument o)
    {
        this.o = o;
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException
    {
        // String.matches tests the whole content type, so the pattern must cover all of it. A
        // rejection happens before any BLOB is created.
        if (!o.getContentType().matches(DataUtils.getConfig().getAttachmentDocumentContentTypeAllowedRegExp()))
            throw new UnsupportedMediaTypeException("Document content type is not allowed: " + o.getAttachmentId() + ", filename: " + o.getName() + ", type: " + o.getContentType() + ", validation regex: " + DataUtils.getConfig().getAttachmentDocumentContentTypeAllowedRegExp());
        // read input stream to Blob
        blob = BLOB.createTemporary(conn, false, 10);
        blob.open(BLOB.MODE_READWRITE);
        OutputStream os = blob.setBinaryStream(0);
        InputStream is = o.getData();
        try
        {
            // Copies in chunks of up to 8192 bytes and checks the running total after each write.
            // With a 10 KB limit (10240 bytes) and a 12000-byte stream read in full chunks, the
            // first chunk (8192) passes and the second brings the total to 12000, which throws.
            byte[] buf = new byte[8192];
            int n;
            long siz = 0;
            while ((n = is.read(buf)) != -1)
            {
                os.write(buf, 0, n);
                siz += n;
                // The 1024L makes the limit a long product, and the strict comparison accepts a
                // document exactly at the limit.
                if (siz > DataUtils.getConfig().getAttachmentDocumentMaxSizeInKb() * 1024L)
                    throw new InvalidArgumentException("Document maximum size exceeded for attachment " + o.getAttachmentId() + ", filename:" + o.getName());
            }
            os.close();
        } catch (IOException e)
        {
            // Read or write failures on either stream are rethrown wrapped in DataAccessException.
            throw new DataAccessException(e);
        } finally
        {
            // After a full read the stream is closed above, so a failure to write its last bytes
            // throws DataAccessException. This close covers a failed read or the size limit (a
            // second close does nothing); its failure is only printed, so the exception already
            // thrown still reaches the caller.
            try
            {
                os.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Positional values in the attribute order of TRA_CD_DOCUMENT_T; the BLOB goes in the
        // fourth slot, and the creation date is converted to a database timestamp.
        Object[] vals = new Object[] {
                DataUtils.getIdFromPojoNoThrow(o),
                o.getAttachmentId(),
                o.getName(),
                blob,
                o.getLanguage(),
                o.getContentType(),
                o.getCreatedBy(),
                DataUtils.getDBTimestampFromJavaDate(o.getCreatedOn()),
        };
        // The descriptor is resolved by this fixed type name on the given connection; the sqlType
        // and typeName arguments are not used.
        return new STRUCT(StructDescriptor.createDescriptor("TRA_CD_DOCUMENT_T", conn), conn, vals);
    }

    /**
     * Each step is skipped when the BLOB's connection is null or closed, and failures are only
     * logged at FINE level. Clearing the field makes a second call do nothing.
     */
    public void close()
    {
        if (blob != null)
        {
            try
            {
                if (blob.getConnection() != null && !blob.getConnection().isClosed() && blob.isOpen())
                    blob.close();
            } catch (Exception e)
            {
                s_logger.fine("Exception while closing blob: " + e);
            }
            try
            {
                if (blob.getConnection() != null && !blob.getConnection().isClosed() && blob.isTemporary())
                    blob.freeTemporary();
            } catch (Exception e)
            {
                s_logger.fine("Exception while freeing temporary blob: " + e);
            }
            blob = null;
        }
    }

    @Override
    public String toString()
    {
        return o.toString();
    }
}
