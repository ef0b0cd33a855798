/*
 * Builds one Oracle STRUCT of type TRA_CM_RCPT_ENROLLMENT_T from a recipient enrollment by mapping
 * each model property to a named attribute of the database object. Referenced objects such as the
 * target, subscription, service or message contribute only their IDs through DataUtils. Enums are
 * sent as their constant names and dates are converted to database timestamps. The enrollment's
 * delivery preferences are nested as a list built by
 * TasRestCommunicationRecipientDeliveryPreferenceListType.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.CommunicationRecipientEnrollment;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCommunicationRecipientEnrollmentType extends AbstractSqlTypeValue {
	private CommunicationRecipientEnrollment enrollment;
	
	public TasRestCommunicationRecipientEnrollmentType(CommunicationRecipientEnrollment enrollment) {
		this.enrollment = enrollment;
	}
	
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// The preference list wrapper is created here, but it is only turned into a database value
		// at the CLASS_PREF_LIST step, using the same connection and arguments.
		TasRestCommunicationRecipientDeliveryPreferenceListType prefs = new TasRestCommunicationRecipientDeliveryPreferenceListType(enrollment.getDeliveryPreferences());
		// Keys must match the attribute names of the database object type, because the STRUCT is
		// built from this map by name.
		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("ID",DataUtils.getIdFromPojoNoThrow(enrollment));
		vals.put("RECIPIENT_ID", enrollment.getRecipientId());
		
		
		vals.put("REF_TARGET_ID", DataUtils.getIdFromPojoNoThrow(enrollment.getEnrollmentTarget()));
		vals.put("REF_SUBSCRIPTION_ID", DataUtils.getIdFromPojoNoThrow(enrollment.getEnrollmentSubscription()));
		vals.put("REF_CESI_ID", DataUtils.getIdFromPojoNoThrow(enrollment.getEnrollmentCreditEntitlementServiceInstance()));
		vals.put("REF_CSI_ID", DataUtils.getIdFromPojoNoThrow(enrollment.getEnrollmentCreditServiceInstance()));
		vals.put("REF_SERVICE_ID", DataUtils.getIdFromPojoNoThrow(enrollment.getEnrollmentService()));
		vals.put("REF_MESSAGE_ID", DataUtils.getIdFromPojoNoThrow(enrollment.getEnrollmentMessage()));
		vals.put("REF_COMMUNICATION_ID", DataUtils.getIdFromPojoNoThrow(enrollment.getEnrollmentCommunication()));
		
		// A null enum maps to a null attribute; otherwise name() stores the constant's declared
		// name as text.
		vals.put("CHANNEL", (enrollment.getChannel() == null ? null :  enrollment.getChannel().name()));
		vals.put("BREVITY", (enrollment.getBrevity() == null ? null : enrollment.getBrevity().name()));
		vals.put("CREATED_BY", enrollment.getCreatedBy());
		vals.put("CREATED_ON", DataUtils.getDBTimestampFromJavaDate(enrollment.getCreatedOn()));
		vals.put("MODIFIED_BY", enrollment.getModifiedBy());
		vals.put("MODIFIED_ON", DataUtils.getDBTimestampFromJavaDate(enrollment.getModifiedOn()));
		vals.put("CLASS_PREF_LIST", prefs.createTypeValue(conn, sqlType, typeName));

		return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_RCPT_ENROLLMENT_T", conn), conn, vals);
		
	}
}
