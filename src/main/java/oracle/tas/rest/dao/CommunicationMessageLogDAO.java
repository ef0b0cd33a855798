package oracle.tas.rest.dao;

import java.util.Date;

public interface CommunicationMessageLogDAO {
    /** Drops the renderings of message logs whose communication ended before endDateCutoff and that were last modified before modifiedOnCutoff. */
    void cleanupMessageLogsRenderings(Date endDateCutoff, Date modifiedOnCutoff);
}
