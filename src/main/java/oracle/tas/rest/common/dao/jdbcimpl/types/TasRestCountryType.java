/*
 * Wraps a country id, a common flag and a calling code, all as strings, into an Oracle STRUCT of
 * type TAS_COUNTRY_T. It is used alone or as an element of TasRestCountryListType.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCountryType extends AbstractSqlTypeValue {
	private String id;
	private String isCommon;
	private String callingCode;

	public TasRestCountryType(String id, String isCommon, String callingCode) {
		this.id = id;
		this.isCommon = isCommon;
        this.callingCode = callingCode;
	}

	@Override
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// The attributes are positional, so id, isCommon and callingCode must keep the attribute
		// order of TAS_COUNTRY_T.
		Object[] vals = new Object[] { id, isCommon, callingCode };
        return new STRUCT(StructDescriptor.createDescriptor("TAS_COUNTRY_T", conn), conn, vals);
	}
}
