/*
 * Converts a collection of recipient enrollment models into an Oracle ARRAY of the database type
 * TRA_CM_RCPT_ENROLL_LIST_T. Each model is wrapped in a
 * TasRestCommunicationRecipientEnrollmentType, and each wrapper is asked for its STRUCT when
 * Spring binds the parameter.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.tas.rest.model.CommunicationRecipientEnrollment;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCommunicationRecipientEnrollmentListType extends AbstractSqlTypeValue {
	private Collection<TasRestCommunicationRecipientEnrollmentType> items;
	
	public TasRestCommunicationRecipientEnrollmentListType(Collection<CommunicationRecipientEnrollment> enrollments) {
		this.items = new ArrayList<TasRestCommunicationRecipientEnrollmentType>();
		
		// A null collection leaves the list empty, so the database receives a zero-length array
		// rather than a NULL.
		if(enrollments != null){
			for (CommunicationRecipientEnrollment t : enrollments) {
				this.items.add(new TasRestCommunicationRecipientEnrollmentType(t));
			}
		}
	}
	
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		Object[] vals = new Object[items.size()];
		
		int i = 0;
		for (TasRestCommunicationRecipientEnrollmentType type : items) {
			vals[i] = type.createTypeValue(conn, sqlType, typeName);
			i++;
		}
		// Elements keep the input collection's order, and the descriptor name is fixed here rather
		// than taken from typeName.
		return new ARRAY(ArrayDescriptor.createDescriptor("TRA_CM_RCPT_ENROLL_LIST_T", conn), conn, vals);
	}
}
