/*
 * Converts one ComputeServiceInstance into an Oracle STRUCT of the database object type
 * TRA_COMPUTE_SERVICE_INSTANCE_T so it can be bound as a typed parameter through Spring JDBC. The
 * constructor only keeps the model. Its values are read when Spring calls createTypeValue with an
 * open connection, so they reflect the model at bind time.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.ComputeServiceInstance;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * @see {@code tra_compute_service_instance_t}
 */
public class TasRestComputeServiceInstanceType extends AbstractSqlTypeValue {

	private ComputeServiceInstance computeServiceInstance;
	
	public TasRestComputeServiceInstanceType(ComputeServiceInstance computeServiceInstance) {
		this.computeServiceInstance = computeServiceInstance;
	}

	@Override
	protected Object createTypeValue(Connection conn, int sqlType,
			String typeName) throws SQLException {
		// Attributes are keyed by their object type names, so the order of these puts does not
		// matter.
		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("ID", computeServiceInstance.getId());
		// The service and the credit entitlement service instance must be non-null; if either is
		// missing, a NullPointerException is thrown before any STRUCT is built.
		vals.put("SERVICE_TYPE", computeServiceInstance.getService().getType());
		vals.put("CESI_ID", computeServiceInstance.getCreditEntitlementServiceInstance().getId());
		vals.put("NAME", computeServiceInstance.getName());
		vals.put("STATUS", computeServiceInstance.getStatus());
		vals.put("CREATED_ON", DataUtils.getDBTimestampFromJavaDate(computeServiceInstance.getCreatedOn()));

		// The descriptor is looked up on this connection by the fixed type name, and the typeName
		// argument is not used.
		return new STRUCT(StructDescriptor.createDescriptor("TRA_COMPUTE_SERVICE_INSTANCE_T", conn), conn, vals);
	}
}
