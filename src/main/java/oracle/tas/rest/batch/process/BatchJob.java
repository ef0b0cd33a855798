package oracle.tas.rest.batch.process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditEntitlementServiceInstances;

/**
 * A job that syncs identity domains from a service manager, reading the credit entitlement
 * service instances of its service types one batch at a time and handing each identity domain of
 * a batch, with its entitlements there, to syncIdentityDomain. With syncActive, entitlements in
 * DELETED status are left out.
 */
public abstract class BatchJob {
    private static Logger s_logger = Logger.getLogger(BatchJob.class.getName());

    private final boolean syncActive;

    protected BatchJob(boolean syncActive) {
        this.syncActive = syncActive;
    }

    protected abstract String[] getServiceTypes();

    protected abstract long getBatchSize();

    protected long getWaitTimeBetweenBatchesInSec() {
        return 0;
    }

    protected abstract void syncIdentityDomain(List<CreditEntitlementServiceInstance> cesis) throws Exception;

    /**
     * Returns the number of identity domains synced; a domain that fails is logged and skipped.
     */
    public long executeJob() throws Exception {
        long synced = 0;
        long offset = 0;
        while (true) {
            Projection p = Projection.getDefault();
            p.setLimit(getBatchSize());
            p.setOffset(offset);
            CreditEntitlementServiceInstances cesis =
                DAOFactory.getFactory().getCreditEntitlementServiceInstanceDAO().findCesiToSync(getServiceTypes(), p, syncActive);
            Map<String, List<CreditEntitlementServiceInstance>> byDomain =
                new LinkedHashMap<String, List<CreditEntitlementServiceInstance>>();
            for (CreditEntitlementServiceInstance cesi : cesis.getItems()) {
                if (!byDomain.containsKey(cesi.getIdentityDomain().getId())) {
                    byDomain.put(cesi.getIdentityDomain().getId(), new ArrayList<CreditEntitlementServiceInstance>());
                }
                byDomain.get(cesi.getIdentityDomain().getId()).add(cesi);
            }
            for (Map.Entry<String, List<CreditEntitlementServiceInstance>> domain : byDomain.entrySet()) {
                try {
                    syncIdentityDomain(domain.getValue());
                    synced++;
                } catch (Exception e) {
                    s_logger.log(Level.WARNING, "Exception occurred while syncing identity domain: " + domain.getKey(), e);
                }
            }
            if (!Boolean.TRUE.equals(cesis.getHasMore())) {
                return synced;
            }
            offset += getBatchSize();
            Thread.sleep(getWaitTimeBetweenBatchesInSec() * 1000L);
        }
    }
}
