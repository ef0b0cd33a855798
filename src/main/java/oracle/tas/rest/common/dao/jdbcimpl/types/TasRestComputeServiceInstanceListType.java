/*
 * Turns compute service instances into an Oracle ARRAY of type TRA_COMPUTE_SV_INSTANCE_LIST_T,
 * with one element per instance produced by TasRestComputeServiceInstanceType.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.ComputeServiceInstance;
import oracle.tas.rest.model.ComputeServiceInstances;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestComputeServiceInstanceListType extends AbstractSqlTypeValue {
	/**
	 * Package-private, unlike the fields of the other list wrappers, so classes in this package
	 * can reach it directly.
	 */
	Collection<TasRestComputeServiceInstanceType> items;

	/**
	 * Stores the caller's collection itself; it must not be null, because createTypeValue sizes
	 * the array from it.
	 */
	public TasRestComputeServiceInstanceListType(Collection<TasRestComputeServiceInstanceType> items) {
		this.items = items;
	}

	public TasRestComputeServiceInstanceListType(ComputeServiceInstances computeServiceInstances) {
		this.items = new ArrayList<TasRestComputeServiceInstanceType>();
		// A null container or a null item list returns early with the empty list, which gives an
		// empty array.
		if (computeServiceInstances == null || computeServiceInstances.getItems() == null) {
			return;
		}
		for (ComputeServiceInstance computeServiceInstance : computeServiceInstances.getItems()) {
			this.items.add(new TasRestComputeServiceInstanceType(computeServiceInstance));
		}
	}

	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		Object[] vals = new Object[items.size()];
		int i = 0;
		for (TasRestComputeServiceInstanceType type : items) {
			// Elements are filled in iteration order, each converted with this list's connection
			// and arguments.
			vals[i] = type.createTypeValue(conn, sqlType, typeName);
			i++;
		}
		return new ARRAY(ArrayDescriptor.createDescriptor("TRA_COMPUTE_SV_INSTANCE_LIST_T", conn), conn, vals);
	}

}
