package oracle.tas.rest.dao.jdbcimpl;

import java.sql.Timestamp;
import java.util.Date;

import oracle.tas.rest.dao.CommunicationMessageLogDAO;

public class CommunicationMessageLogDAOImpl extends JdbcDAOImpl implements CommunicationMessageLogDAO {

    /**
     * Drops the renderings of the message logs of communications that ended before endDateCutoff,
     * or that have no end date and were last modified before modifiedOnCutoff.
     */
    public void cleanupMessageLogsRenderings(Date endDateCutoff, Date modifiedOnCutoff) {
        getJdbcTemplate().update("UPDATE tra_communication_message_logs SET rendered_message_raw = NULL, rendered_message = NULL"
            + " WHERE (rendered_message_raw IS NOT NULL OR rendered_message IS NOT NULL) AND message_id IN"
            + " (SELECT m.id FROM tra_communication_messages m JOIN tra_communications c ON c.id = m.communication_id"
            + " WHERE c.end_date < ? OR (c.end_date IS NULL AND c.modified_on < ?))",
            new Timestamp(endDateCutoff.getTime()), new Timestamp(modifiedOnCutoff.getTime()));
    }
}
