/*
 * Turns a collection of TasRestCountryNameType values into an Oracle ARRAY of type
 * TAS_COUNTRY_NAME_LIST_T. Each element builds its own STRUCT on the same connection, so the array
 * order follows the collection's iteration order.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCountryNameListType extends AbstractSqlTypeValue {
	private Collection<TasRestCountryNameType> items;

	public TasRestCountryNameListType(Collection<TasRestCountryNameType> items) {
		this.items = items;
	}

	@Override
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
        // items must be non-null, since size() is called first. An empty collection yields an
        // empty ARRAY.
        Object[] vals = new Object[items.size()];
        int i = 0;
        for (TasRestCountryNameType countryNameType : items) {
            vals[i] = countryNameType.createTypeValue(conn, sqlType, typeName);
            ++i;
        }
        // The array descriptor uses this fixed name and ignores the typeName argument.
        return new ARRAY(ArrayDescriptor.createDescriptor("TAS_COUNTRY_NAME_LIST_T", conn), conn, vals);
	}
}
