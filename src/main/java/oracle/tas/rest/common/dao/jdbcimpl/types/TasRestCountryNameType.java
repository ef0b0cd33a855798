/*
 * Wraps a country id, a language and a localized name as an Oracle STRUCT of type
 * TAS_COUNTRY_NAME_T. It is used alone or as an element of TasRestCountryNameListType.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCountryNameType extends AbstractSqlTypeValue {
	private String country_id;
	private String language;
	private String name;

	public TasRestCountryNameType(String country_id, String language, String name) {
		this.country_id = country_id;
		this.language = language;
        this.name = name;
	}

	@Override
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// The attributes are positional, so this order must match the attribute order of
		// TAS_COUNTRY_NAME_T. Null values are passed through as they are.
		Object[] vals = new Object[] { country_id, language, name};
        return new STRUCT(StructDescriptor.createDescriptor("TAS_COUNTRY_NAME_T", conn), conn, vals);
	}
}
