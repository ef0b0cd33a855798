/*
 * Flattens regular recipients and additional recipients into one Oracle ARRAY of type
 * TRA_CM_RECIPIENT_LIST_T, where each element is a STRUCT produced by
 * TasRestCommunicationRecipientType. Regular recipients come first and additional ones follow;
 * that class turns each additional recipient into an inferred recipient.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.CommunicationAdditionalRecipient;
import oracle.tas.rest.model.CommunicationRecipient;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCommunicationRecipientListType extends AbstractSqlTypeValue {
	private Collection<TasRestCommunicationRecipientType> items;
	
	public TasRestCommunicationRecipientListType(Collection<CommunicationRecipient> recipients,Collection<CommunicationAdditionalRecipient> additionalRecipients) {
		this.items = new ArrayList<TasRestCommunicationRecipientType>();
		
		// Either argument may be null and is then skipped, so with both null the result is an
		// empty array.
		if(recipients!=null){
			for (CommunicationRecipient t : recipients) {
				this.items.add(new TasRestCommunicationRecipientType(t));
			}
		}
		if(additionalRecipients!=null){
			for (CommunicationAdditionalRecipient t : additionalRecipients) {
				this.items.add(new TasRestCommunicationRecipientType(t));
			}
		}
		
	}
	
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		Object[] vals = new Object[items.size()];
		
		int i =0;
		for (TasRestCommunicationRecipientType type : items) {
			// Each element is converted with the connection and arguments this list received, so
			// all nested structures are built on one connection.
			vals[i] = type.createTypeValue(conn, sqlType, typeName);
			i++;
		}
		return new ARRAY(ArrayDescriptor.createDescriptor("TRA_CM_RECIPIENT_LIST_T", conn), conn, vals);
	}
}
