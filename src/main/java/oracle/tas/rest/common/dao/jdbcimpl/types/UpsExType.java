/*
 * Reads an Oracle UPS_EX_T structured OUT parameter from a callable statement and converts it into
 * an UpsEx model. Spring calls getTypeValue with the statement and parameter index, and it hands
 * the Struct to createObject. createObject maps each attribute by a fixed position. Null numbers
 * become -1, the null SQL text becomes a fixed message, and other null attributes stay null.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.model.UpsEx;

import org.springframework.jdbc.core.SqlReturnType;

public class UpsExType implements SqlReturnType {

    private static Logger s_logger = Logger.getLogger(UpsExType.class.getName());
    
    // Type names
    public final static String _SQL_NAME = "UPS_EX_T";

    // SQL type codes
    public final static int _SQL_TYPECODE = Types.STRUCT;

    /**
     * Zero-based positions in Struct.getAttributes(); they must match the attribute order of the
     * UPS_EX_T database type, or values land in the wrong setter or fail their cast.
     */
    static final int      _eid_idx = 0;
    static final int    _ecode_idx = 1;
    static final int     _emsg_idx = 2;
    static final int _sql_ecode_idx = 3;
    static final int  _sql_emsg_idx = 4;
    static final int  _sql_text_idx = 5;
    static final int _createdOn_idx = 6;
    static final int  _err_stack_idx = 7;
    static final int  _call_stack_idx = 8;

    /**
     * Returns null when the OUT parameter is SQL NULL, so callers must handle a missing error
     * object; the sqlType and typeName arguments are only logged.
     */
    public Object getTypeValue(
            CallableStatement cs,
            int paramIndex,
            int sqlType,
            String typeName) throws SQLException {
        s_logger.log(Level.FINER, "getTypeValue called with paramIndex:" + paramIndex 
                + ", sqlType:" + sqlType + " and typeName:" + typeName);
        Struct jdbcType = (Struct) cs.getObject(paramIndex);
        if (jdbcType == null) {
            return null;
        }

        return createObject(jdbcType);
    }

    /**
     * Builds an anonymous UpsEx subclass whose instance initializer fills the fields, so the
     * result's runtime class is not UpsEx itself.
     */
    protected UpsEx createObject(final Struct struct) throws SQLException {
        return new UpsEx() {{
            Object[] attributes = struct.getAttributes();
            s_logger.finest("Attributes has " + attributes.length + " items");
            // NUMBER attributes arrive as BigDecimal and are narrowed with intValue(); a null id
            // or SQL code becomes -1, e.g. an id of 42 gives 42.
            setId(attributes[_eid_idx] != null ? ((BigDecimal) attributes[_eid_idx]).intValue() : -1);
            setErrorCode(attributes[_ecode_idx] != null ? (String) attributes[_ecode_idx] : null);
            setErrorMessage(attributes[_emsg_idx] != null ? (String) attributes[_emsg_idx] : null);
            setSqlCode( attributes[_sql_ecode_idx] != null ? ((BigDecimal) attributes[_sql_ecode_idx]).intValue() : -1 );
            setSqlErrorMessage( attributes[_sql_emsg_idx] != null ? (String) attributes[_sql_emsg_idx] : null );
            // Unlike the other text fields, a null SQL text is stored as a fixed message instead
            // of null.
            setSqlText( attributes[_sql_text_idx] != null ? (String) attributes[_sql_text_idx] : "InternalError:Failed to convert CLOB to sting" );
            setCreatedOn(attributes[_createdOn_idx] != null ? (Date) attributes[_createdOn_idx] : null);
            setErrorStack(attributes[_err_stack_idx] != null ? (String) attributes[_err_stack_idx] : null);
            setCallStack(attributes[_call_stack_idx] != null ? (String) attributes[_call_stack_idx] : null);
            s_logger.finest("upsEx content:\nerrorCode:" + getErrorCode() + ", emsg:" + getErrorMessage() + ", ID:" + getId());
        }};
    }
}
