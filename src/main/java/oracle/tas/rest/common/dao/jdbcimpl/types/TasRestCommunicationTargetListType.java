/*
 * Turns communication targets into an Oracle ARRAY of type TRA_CM_TARGET_LIST_T, with one
 * TasRestCommunicationTargetType STRUCT per target. It can be built from a CommunicationTargets
 * container or from already-wrapped target values.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.CommunicationTarget;
import oracle.tas.rest.model.CommunicationTargets;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCommunicationTargetListType extends AbstractSqlTypeValue {
	private Collection<TasRestCommunicationTargetType> items;
	
	/**
	 * Uses the caller's collection as is; it must not be null, because createTypeValue sizes the
	 * array from it.
	 */
	public TasRestCommunicationTargetListType(Collection<TasRestCommunicationTargetType> items) {
		this.items = items;
	}
	
	public TasRestCommunicationTargetListType(CommunicationTargets targets) {
		this.items = new ArrayList<TasRestCommunicationTargetType>();
		
		// A null container or a null item list yields an empty array.
		if(targets != null && targets.getItems() != null){
			for (CommunicationTarget t : targets.getItems()) {
				this.items.add(new TasRestCommunicationTargetType(t));
			}
		}
	}
	
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		Object[] vals = new Object[items.size()];
		
		int i =0;
		for (TasRestCommunicationTargetType type : items) {
			// Elements keep the collection's iteration order, and each is converted on the same
			// connection.
			vals[i] = type.createTypeValue(conn, sqlType, typeName);
			i++;
		}
		return new ARRAY(ArrayDescriptor.createDescriptor("TRA_CM_TARGET_LIST_T", conn), conn, vals);
	}
}
