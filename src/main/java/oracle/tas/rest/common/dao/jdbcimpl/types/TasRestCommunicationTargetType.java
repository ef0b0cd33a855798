/*
 * Builds the TRA_CM_TARGET_T STRUCT for one communication target. Related subscription, service
 * instance and notification objects contribute only their IDs, and dates become database
 * timestamps. The status enum is sent by name. The target's additional recipients are nested as a
 * recipient list array produced by TasRestCommunicationRecipientListType.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.CommunicationTarget;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestCommunicationTargetType extends AbstractSqlTypeValue {
	private CommunicationTarget target;

	public TasRestCommunicationTargetType(CommunicationTarget target) {
		this.target = target;
	}

	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		TasRestCommunicationRecipientListType recipients = null;
		// Additional recipients are wrapped only when there is at least one, so a null or an empty
		// list both give a NULL ADDITIONAL_RECIPIENTS attribute instead of an empty array. Regular
		// recipients are passed as null and never included.
		if ((target.getAdditionalRecipients() != null) && (target.getAdditionalRecipients().size() > 0))
			recipients = new TasRestCommunicationRecipientListType(null, target.getAdditionalRecipients());

		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("ID", DataUtils.getIdFromPojoNoThrow(target));
		// COMMUNICATION_ID is copied as a plain value, unlike the related-object attributes below,
		// which go through DataUtils to extract an ID.
		vals.put("COMMUNICATION_ID", target.getCommunicationId());
		vals.put("SUBSCRIPTION_ID", DataUtils.getIdFromPojoNoThrow(target.getSubscription()));
		vals.put("CESI_ID", DataUtils.getIdFromPojoNoThrow(target.getCreditEntitlementServiceInstance()));
		vals.put("CSI_ID", DataUtils.getIdFromPojoNoThrow(target.getCreditServiceInstance()));
		vals.put("NOTIFICATION_ID", DataUtils.getIdFromPojoNoThrow(target.getNotification()));
		vals.put("CREATED_BY", target.getCreatedBy());
		vals.put("CREATED_ON", DataUtils.getDBTimestampFromJavaDate(target.getCreatedOn()));
		vals.put("START_DATE", DataUtils.getDBTimestampFromJavaDate(target.getStartDate()));
		vals.put("RESOLVED_ON", DataUtils.getDBTimestampFromJavaDate(target.getResolvedOn()));
		vals.put("COMPONENT_NAME", target.getComponentName());
		vals.put("COMPONENT_ID", target.getComponentId());
		vals.put("COMPONENT_TYPE", target.getComponentType());
		vals.put("STATUS", (target.getStatus() == null ? null : target.getStatus().name()));
		vals.put("STATUS_INFO", target.getStatusInfo());
		vals.put("ADDITIONAL_RECIPIENTS", (recipients == null ? null : recipients.createTypeValue(conn, sqlType, typeName)));

		return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_TARGET_T", conn), conn, vals);
	}
}
