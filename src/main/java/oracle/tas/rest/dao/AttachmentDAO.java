package oracle.tas.rest.dao;

public interface AttachmentDAO {
    /** Deletes the attachments whose retention end date plus the grace period has passed; returns their number. */
    long cleanupExpiredAttachments(long retentionEndDateGracePeriodInMonth);
}
