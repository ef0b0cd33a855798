/*
 * Holds five request-context strings and, when Spring binds the parameter, turns them into an
 * Oracle UPS_CONTEXT_T STRUCT on the given connection.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class UpsRestContextType extends AbstractSqlTypeValue {
    private String module, action, userName, appId, userAgent;

    public UpsRestContextType(String module, String action, String userName, String appId, String userAgent) {
        this.module = module;
        this.action = action;
        this.userName = userName;
        this.appId = appId;
        this.userAgent = userAgent;
    }

    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
        // Attribute order must match UPS_CONTEXT_T; the last three of the eight slots are always
        // sent as null.
        Object[] vals = { module, action, userName, appId, userAgent, null, null, null } ;
        // The type name is fixed here, so the typeName argument passed by Spring is ignored.
        return new STRUCT(StructDescriptor.createDescriptor("UPS_CONTEXT_T", conn), conn, vals);
    }    

    @Override
    public String toString() {
        return "Context[" +
            "module=" + module +
            ", action=" + action +
            ", userName=" + userName +
            ", appId=" + appId +
            ", userAgent=" + userAgent;
    }
}
