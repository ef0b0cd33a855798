/*
 * Sends a collection of language set names to the database as an Oracle ARRAY of type
 * TRA_LANGUAGE_SETS_T. Every name is converted to upper case first.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestLanguageSetsType extends AbstractSqlTypeValue {
	private Collection<String> sets;

	public TasRestLanguageSetsType(Collection<String> sets) {
		this.sets = sets;
	}

	@Override
    protected Object createTypeValue(Connection connection, int sqlType,
            String typeName) throws SQLException {

		// A null or empty input yields an empty list, so the database receives an empty array
		// rather than NULL.
		Collection<String> uppercaseSets = new ArrayList<String>();
		if (sets != null && !sets.isEmpty())
		{
			// Uses the no-argument toUpperCase, which follows the JVM default locale. For example,
			// "en" becomes "EN". A null element throws NullPointerException.
			for (String item : sets)
				uppercaseSets.add(item.toUpperCase());
			
		}
		
		Object[] setsArray = uppercaseSets.toArray(new Object[uppercaseSets.size()]);
		
		return new ARRAY(ArrayDescriptor.createDescriptor("TRA_LANGUAGE_SETS_T", connection), connection, setsArray);
	}
}
