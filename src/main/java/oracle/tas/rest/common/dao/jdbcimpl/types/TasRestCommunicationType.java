/*
 * Builds the top-level TRA_CM_COMMUNICATION_T STRUCT for a communication, nesting its targets,
 * custom attributes and additional recipients as arrays. Each nested wrapper is created first and
 * converted only when its attribute is filled. The result is a whole tree of STRUCTs and ARRAYs
 * built on the same connection: the communication, its targets, each target's recipients, their
 * enrollments and their delivery preferences. Before mapping, the publish flag is forced off when
 * configuration disables customer communication publication.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.Communication;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;
import org.springframework.util.StringUtils;

public class TasRestCommunicationType extends AbstractSqlTypeValue {
	private Communication comm;

	public TasRestCommunicationType(Communication comm) {
		this.comm = comm;
	}

	protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
		// A nested collection that is null on the model becomes a NULL attribute, while a present
		// but empty one becomes an empty array. For targets, a container whose item list is null
		// also gives an empty array.
		TasRestCommunicationTargetListType targets = (comm.getTargets() == null ? null : new TasRestCommunicationTargetListType(comm.getTargets()));
		TasRestCommunicationAttributeListType attrs = (comm.getCustomAttributes() == null ? null : new TasRestCommunicationAttributeListType(comm.getCustomAttributes()));
		TasRestCommunicationRecipientListType recipients = (comm.getAdditionalRecipients() == null ? null : new TasRestCommunicationRecipientListType(null, comm.getAdditionalRecipients()));

		// This changes the caller's Communication, so the false value stays on the model after
		// binding, and it must run before PUBLISH is read below. A null publish value is left as
		// is.
		if ((comm.getPublish() != null) && (comm.getPublish()) && (!DataUtils.getConfig().isCustomerCommunicationPublicationEnabled())) {
			comm.setPublish(false);
		}

		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("ID", DataUtils.getIdFromPojoNoThrow(comm));
		vals.put("NAME", comm.getName());
		vals.put("INCIDENT_ID", comm.getIncidentNumber());
		vals.put("CREATED_BY", comm.getCreatedBy());
		vals.put("CREATED_ON", DataUtils.getDBTimestampFromJavaDate(comm.getCreatedOn()));
		vals.put("MODIFIED_BY", comm.getModifiedBy());
		vals.put("MODIFIED_ON", DataUtils.getDBTimestampFromJavaDate(comm.getModifiedOn()));
		vals.put("TYPE_ID", DataUtils.getIdFromPojoNoThrow(comm.getType()));
		vals.put("SUPPORT_SYSTEM_URL", comm.getSupportSystemUrl());
		vals.put("START_DATE", DataUtils.getDBTimestampFromJavaDate(comm.getStartDate()));
		vals.put("END_DATE", DataUtils.getDBTimestampFromJavaDate(comm.getEndDate()));
		vals.put("ORIGINAL_START_DATE", DataUtils.getDBTimestampFromJavaDate(comm.getOriginalStartDate()));
		vals.put("ORIGINAL_END_DATE", DataUtils.getDBTimestampFromJavaDate(comm.getOriginalEndDate()));
		vals.put("PUBLISH", DataUtils.getDBBooleanFromJavaBoolean(comm.getPublish()));
		vals.put("INTERNAL_ONLY", DataUtils.getDBBooleanFromJavaBoolean(comm.getInternalOnly()));
		vals.put("SUBJECT", comm.getSubject());
		vals.put("DESCRIPTION", comm.getDescription());
		vals.put("DESCRIPTION_CONTENT_TYPE", comm.getDescriptionContentType());
		vals.put("SOURCE", comm.getSource());
		// Spring's StringUtils joins the recipient types with commas; for example, two entries A
		// and B become "A,B".
		vals.put("COMMUNICATION_RECIPIENT_TYPES", StringUtils.collectionToCommaDelimitedString(comm.getCommunicationRecipientTypes()));
		vals.put("TARGETS", (targets == null ? null : targets.createTypeValue(conn, sqlType, typeName)));
		vals.put("ATTRS", (attrs == null ? null : attrs.createTypeValue(conn, sqlType, typeName)));
		vals.put("ADDITIONAL_RECIPIENTS", (recipients == null ? null : recipients.createTypeValue(conn, sqlType, typeName)));

		return new STRUCT(StructDescriptor.createDescriptor("TRA_CM_COMMUNICATION_T", conn), conn, vals);
	}

	@Override
	public String toString() {
		return comm.toString();
	}
}
