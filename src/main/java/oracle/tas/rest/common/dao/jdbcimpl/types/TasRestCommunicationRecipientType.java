/*
 * Produces the TRA_CM_RECIPIENT_T STRUCT for a communication recipient. The recipient either comes
 * from the model directly or is built from an additional recipient. In that case it gets a default
 * brevity and channel, contact addresses, names and a single enrollment pointing at whichever
 * target, communication or message ID it carries. At bind time, the recipient's enrollments and
 * default delivery preferences become nested arrays through
 * TasRestCommunicationRecipientEnrollmentListType and
 * TasRestCommunicationRecipientDeliveryPreferenceListType, and the scalar fields are copied into
 * the attribute map.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.CommunicationAdditionalRecipient;
import oracle.tas.rest.model.CommunicationMessage;
import oracle.tas.rest.model.CommunicationRecipient;
import oracle.tas.rest.model.CommunicationRecipientEnrollment;
import oracle.tas.rest.model.CommunicationTarget;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCommunicationRecipientType extends AbstractSqlTypeValue {
	/**
	 * The model being converted; the second constructor creates a fresh instance instead of taking
	 * one from the caller.
	 */
	private CommunicationRecipient recipient;
	
	public TasRestCommunicationRecipientType(CommunicationRecipient recipient) {
		this.recipient = recipient;
	}
	
	/**
	 * Only the fields set below are copied from the additional recipient; the IDM user, phone and
	 * audit fields are not set here.
	 */
	public TasRestCommunicationRecipientType(CommunicationAdditionalRecipient  additionalRecipient) {
		recipient = new CommunicationRecipient();
		
		//this is an inferred temp recipient so we create it with some default values
		recipient.setDefaultBrevity(CommunicationRecipient.CommunicationRecipientBrevity.DIGEST);
		recipient.setDefaultChannel(CommunicationRecipient.CommunicationRecipientChannel.EMAIL);
		recipient.setEmailAddress(additionalRecipient.getEmailAddress());
		recipient.setSmsAddress(additionalRecipient.getSmsAddress());
		// The enrollment list holds exactly one enrollment, whose brevity and channel come from
		// the additional recipient, while the recipient-level defaults stay DIGEST and EMAIL.
		recipient.setEnrollments(new ArrayList<CommunicationRecipientEnrollment>());
		CommunicationRecipientEnrollment enroll = new CommunicationRecipientEnrollment();
		recipient.getEnrollments().add(enroll);
		enroll.setBrevity(additionalRecipient.getBrevity());
		enroll.setChannel(additionalRecipient.getChannel());
		// Only one reference is set, checked in the order target, communication, message. With
		// both a target ID and a message ID present, the enrollment points at the target and the
		// type is TARGET. If none is present, the enrollment has no reference and the type stays
		// as a new recipient leaves it.
		if (additionalRecipient.getTargetId() != null) {
			enroll.setEnrollmentTarget(new CommunicationTarget());
			enroll.getEnrollmentTarget().setId(additionalRecipient.getTargetId());
			recipient.setType(CommunicationRecipient.CommunicationRecipientType.TARGET);
		}
		else if (additionalRecipient.getCommunicationId() != null) {
			enroll.setEnrollmentCommunication(new Communication());
			enroll.getEnrollmentCommunication().setId(additionalRecipient.getCommunicationId());
			recipient.setType(CommunicationRecipient.CommunicationRecipientType.COMMUNICATION);
		}
		else if (additionalRecipient.getMessageId() != null) {
			enroll.setEnrollmentMessage(new CommunicationMessage());
			enroll.getEnrollmentMessage().setId(additionalRecipient.getMessageId());
			recipient.setType(CommunicationRecipient.CommunicationRecipientType.MESSAGE);
		}
		
		//now populate recipient variables like names
		recipient.setFirstName(additionalRecipient.getFirstName());
		recipient.setMiddleName(additionalRecipient.getMiddleName());
		recipient.setLastName(additionalRecipient.getLastName());
	}
	
	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// A null enrollment list from the model becomes an empty array, because the list wrapper
		// skips null input.
		TasRestCommunicationRecipientEnrollmentListType enrollments = new TasRestCommunicationRecipientEnrollmentListType(recipient.getEnrollments());
		TasRestCommunicationRecipientDeliveryPreferenceListType prefs = new TasRestCommunicationRecipientDeliveryPreferenceListType(recipient.getDefaultDeliveryPreferences());

		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("ID",DataUtils.getIdFromPojoNoThrow(recipient));
		vals.put("IDM_USER_NAME", recipient.getIdmUserName());
		vals.put("IDM_IDDOM_ID", recipient.getIdmIdentityDomainId());
		vals.put("LAST_NAME", recipient.getLastName());
		vals.put("FIRST_NAME", recipient.getFirstName());
		vals.put("MIDDLE_NAME", recipient.getMiddleName());
		vals.put("TYPE", (recipient.getType() == null ? null : recipient.getType().name()));
		vals.put("EMAIL_ADDRESS", recipient.getEmailAddress());
		vals.put("SMS_ADDRESS", recipient.getSmsAddress());
		vals.put("PHONE", recipient.getPhone());
		vals.put("DEFAULT_BREVITY", (recipient.getDefaultBrevity() == null ? null : recipient.getDefaultBrevity().name()));
		vals.put("DEFAULT_CHANNEL", (recipient.getDefaultChannel() == null ? null : recipient.getDefaultChannel().name()));
		vals.put("CREATED_BY", recipient.getCreatedBy());
		vals.put("CREATED_ON", DataUtils.getDBTimestampFromJavaDate(recipient.getCreatedOn()));
		vals.put("MODIFIED_BY", recipient.getModifiedBy());
		vals.put("MODIFIED_ON", DataUtils.getDBTimestampFromJavaDate(recipient.getModifiedOn()));
		vals.put("ENROLLMENTS", enrollments.createTypeValue(conn, sqlType, typeName));
		vals.put("CLASS_PREF_LIST", prefs.createTypeValue(conn, sqlType, typeName));

		return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_RECIPIENT_T", conn), conn, vals);
		
	}
}
