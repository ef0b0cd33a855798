/*
 * Builds an Oracle ARRAY of type TRA_PAAS_SV_INSTANCE_LIST_T from PaaS service instances. It can
 * take ready-made TasRestPaasServiceInstanceType wrappers, or wrap each item of a
 * PaasServiceInstances container itself. At bind time, each wrapper produces its STRUCT on the
 * same connection, in iteration order.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.PaasServiceInstance;
import oracle.tas.rest.model.PaasServiceInstances;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

/**
 * @see {@code tra_paas_sv_instance_list_t}
 */
public class TasRestPaasServiceInstanceListType extends AbstractSqlTypeValue {

	/**
	 * Package-private, so other classes in this package can read or replace the list before
	 * binding.
	 */
	Collection<TasRestPaasServiceInstanceType> items;
	
	public TasRestPaasServiceInstanceListType(Collection<TasRestPaasServiceInstanceType> items) {
		this.items = items;
	}
	
	/**
	 * A null container, or one without items, leaves items as an empty list, which later becomes a
	 * zero-length array instead of failing.
	 */
	public TasRestPaasServiceInstanceListType(
			PaasServiceInstances paasServiceInstances) {
		items = new ArrayList<TasRestPaasServiceInstanceType>();
		if (paasServiceInstances != null && paasServiceInstances.getItems() != null) {
			for (PaasServiceInstance paasServiceInstance : paasServiceInstances.getItems()) {
				items.add(new TasRestPaasServiceInstanceType(paasServiceInstance));
			}
		}
	}

	@Override
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// With the first constructor, a null collection fails here on size(). With the second,
		// items is never null.
		Object[] vals = new Object[items.size()];
        int i = 0;
        for (TasRestPaasServiceInstanceType type : items) {
            vals[i] = type.createTypeValue(conn, sqlType, typeName);
            ++i;
        }
        // The descriptor is looked up by its fixed name on the same connection used for the
        // element STRUCTs.
        return new ARRAY(ArrayDescriptor.createDescriptor("TRA_PAAS_SV_INSTANCE_LIST_T", conn), conn, vals);
	}
}
