/*
 * Clustered task that syncs IdM users into communication recipients, so only the node holding the
 * lock runs it. A config flag picks between two modes. Slow sync pages through every identity
 * domain, 50 at a time, and syncs admins for each. The default mode asks syncIdmUsers for the
 * identity domains to handle, syncs their admins, and repeats for at most five rounds. Both modes
 * stop early once shutdown is requested.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.IdentityDomainFilter;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.IdentityDomains;

public class CommunicationRecipientSyncTask extends BaseTask {
    private static Logger s_logger = Logger.getLogger(CommunicationRecipientSyncTask.class.getName());

    public CommunicationRecipientSyncTask() {
        super(true);
    }

    @Override
    public boolean isEnabled() {
        return DataUtils.getConfig().isBgCommunicationRecipientSyncTaskEnabled();
    }

    @Override
    public long getIntervalInSec() {
        return DataUtils.getConfig().getBgCommunicationRecipientSyncTaskIntervalInSec();
    }

    @Override
    public boolean isClustered() {
        // Makes BaseTask take the cluster lock before running and check it every min(15, interval)
        // seconds.
        return true;
    }

    @Override
    public void doTask() {
        try {
            // Ensure IdM users are synced to CommunicationRecipients
            if (DataUtils.getConfig().isBgCommunicationRecipientSlowSyncEnabled()) {
                doTaskSlowSync();
                return;

            } else {
                // The returned ids drive the loop below, and an empty collection means there is
                // nothing to sync.
                Collection<String> iddomIds = DAOFactory.getFactory().getCommunicationRecipientDAO().syncIdmUsers();

                // remainingLoop protects against too many loops when refreshing.
                int remainingLoop = 5;

                while (iddomIds.size() > 0 && !isShutdown()) {
                    s_logger.fine("Slow syncing, identity domain count: " + iddomIds.size());
                    for (String id : iddomIds) {
                        s_logger.finest("slow syncing identity domain: " + id);
                        DAOFactory.getFactory().getCommunicationRecipientDAO().syncAdminsToRecipients(id, null);
                    }

                    // Rounds are counted after each pass. syncIdmUsers is called once before the
                    // loop and after rounds 1 to 4, and round 5 breaks, even if more ids remain.
                    if (--remainingLoop == 0) {
                        break;
                    }

                    iddomIds = DAOFactory.getFactory().getCommunicationRecipientDAO().syncIdmUsers();
                }

                // A nonzero count here means the loop stopped on the round limit or on shutdown.
                s_logger.fine("done sync: " + iddomIds.size());
            }

        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Exception " + e, e);
        }
    }

    public void doTaskSlowSync() {
        try {
            // super slow sync

            Projection p = Projection.getDefault();
            p.setOffset(0L);
            // Pages start at offset 0 and hold 50 domains each.
            p.setLimit(50L);
            IdentityDomainFilter filter = new IdentityDomainFilter();
            IdentityDomains iddoms = DAOFactory.getFactory().getIdentityDomainDAO().findIdentityDomains(filter, p);

            do {
                for (IdentityDomain iddom : iddoms.getItems()) {
                    s_logger.finest("slow syncing identity domain: " + iddom.getId());
                    DAOFactory.getFactory().getCommunicationRecipientDAO().syncAdminsToRecipients(iddom.getId(), null);
                }

                if (iddoms.getHasMore()) {
                    // The next offset is taken from the page returned, e.g. 0 plus 50 gives 50,
                    // then 100.
                    p.setOffset(iddoms.getOffset() + iddoms.getLimit());
                    iddoms = DAOFactory.getFactory().getIdentityDomainDAO().findIdentityDomains(filter, p);

                } else {
                    // Null ends the do-while once the last page has been synced.
                    iddoms = null;
                }

            } while (iddoms != null && !isShutdown());

            s_logger.fine("done sync");

        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Exception " + e, e);
        }
    }
}
