/*
 * Converts one PaasServiceInstance into an Oracle STRUCT of type TRA_PAAS_SERVICE_INSTANCE_T for
 * Spring JDBC binding. The model is read only when createTypeValue runs. Attributes are supplied
 * by name, with the creation date converted by DataUtils. TasRestPaasServiceInstanceListType uses
 * it to build each element of its array.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.PaasServiceInstance;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * @see {@code tra_paas_service_instance_t}
 */
public class TasRestPaasServiceInstanceType extends AbstractSqlTypeValue {

	private PaasServiceInstance paasServiceInstance;
	
	public TasRestPaasServiceInstanceType(PaasServiceInstance paasServiceInstance) {
		this.paasServiceInstance = paasServiceInstance;
	}
	
	@Override
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// Attributes are supplied by name, so adding a new attribute only needs a put with the
		// object type's attribute name, not a position.
		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("ID", paasServiceInstance.getId());
		// The service and the credit entitlement service instance must both be present, or a
		// NullPointerException is thrown here.
		vals.put("SERVICE_TYPE", paasServiceInstance.getService().getType());
		vals.put("CESI_ID", paasServiceInstance.getCreditEntitlementServiceInstance().getId());
		vals.put("NAME", paasServiceInstance.getName());
		vals.put("DESCRIPTION", paasServiceInstance.getDescription());
		vals.put("SERVICE_VERSION", paasServiceInstance.getServiceVersion());
		vals.put("RELEASE_VERSION", paasServiceInstance.getReleaseVersion());
		vals.put("COMPUTE_SITE_NAME", paasServiceInstance.getComputeSiteName());
		vals.put("STATUS", paasServiceInstance.getStatus());
		vals.put("CREATED_BY", paasServiceInstance.getCreatedBy());
		// The Java creation date is converted to the database timestamp form by DataUtils before
		// binding.
		vals.put("CREATED_ON", DataUtils.getDBTimestampFromJavaDate(paasServiceInstance.getCreatedOn()));

		// Uses the fixed type name on the given connection and ignores the typeName argument.
		return new STRUCT(StructDescriptor.createDescriptor("TRA_PAAS_SERVICE_INSTANCE_T", conn), conn, vals);
	}
}
