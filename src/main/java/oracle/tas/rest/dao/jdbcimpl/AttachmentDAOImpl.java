/*
 * Deletes expired attachments with one SQL DELETE.
 */
package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.dao.AttachmentDAO;

public class AttachmentDAOImpl extends JdbcDAOImpl implements AttachmentDAO {

    public long cleanupExpiredAttachments(long retentionEndDateGracePeriodInMonth) {
        // A grace of 3 adds three months to retention_end_date before comparing with now();
        // returns the deleted row count.
        return getJdbcTemplate().update("DELETE FROM tra_attachments"
            + " WHERE retention_end_date + ? * INTERVAL '1 month' < now()", retentionEndDateGracePeriodInMonth);
    }
}
