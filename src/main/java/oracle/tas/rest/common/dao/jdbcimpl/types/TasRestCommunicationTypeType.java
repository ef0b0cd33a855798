/*
 * Builds a TRA_CM_TYPE_T STRUCT from a communication type. Its names and notification types are
 * copied directly, its class is reduced to an ID, the deprecated flag is converted through
 * DataUtils and the supported channels are joined into one comma-separated string.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.CommunicationType;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;
import org.springframework.util.StringUtils;

public class TasRestCommunicationTypeType extends AbstractSqlTypeValue {
	private CommunicationType type;

	public TasRestCommunicationTypeType(CommunicationType type) {
		this.type = type;
	}

	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("ID", DataUtils.getIdFromPojoNoThrow(type));
		vals.put("NAME", type.getName());
		vals.put("COMPONENT_TYPE", type.getComponentType());
		vals.put("DETAILED_NOTIF_TYPE", type.getDetailedNotificationType());
		vals.put("DIGEST_NOTIF_TYPE", type.getDigestNotificationType());
		vals.put("DISPLAY_NAME", type.getDisplayName());
		// CLASS receives the ID of the type's class object, not the object itself.
		vals.put("CLASS", DataUtils.getIdFromPojoNoThrow(type.getTypeClass()));
		vals.put("DEPRECATED", DataUtils.getDBBooleanFromJavaBoolean(type.getDeprecated()));
		// Spring's StringUtils joins the elements' string forms with commas; for example, two
		// channels A and B give "A,B".
		vals.put("SUPPORTED_CHANNELS", StringUtils.collectionToCommaDelimitedString(type.getSupportedChannels()));

		return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_TYPE_T", conn), conn, vals);
	}
}
