/*
 * Writes and prunes the compute service instance rows that hang off credit entitlement service
 * instances through cesi_id. create upserts a whole batch, deleteByIdentityDomain removes rows
 * through the entitlements of one domain, and deleteUnlisted turns a fresh listing into an id list
 * for the shared deleteUnlisted of JdbcDAOImpl.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.ComputeServiceInstanceDAO;
import oracle.tas.rest.model.ComputeServiceInstance;
import oracle.tas.rest.model.ComputeServiceInstances;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;

public class ComputeServiceInstanceDAOImpl extends JdbcDAOImpl implements ComputeServiceInstanceDAO {

    /**
     * Stores each instance under its id, replacing the row already stored with that id. Every
     * instance needs its service and credit entitlement service instance.
     */
    public void create(ComputeServiceInstances instances) {
        // A null wrapper, a null list or an empty list writes nothing, so no empty batch is sent.
        if (instances == null || instances.getItems() == null || instances.getItems().isEmpty()) {
            return;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ComputeServiceInstance i : instances.getItems()) {
            // The array order must follow the INSERT column list. A null service or credit
            // entitlement service instance throws NullPointerException before any row is written.
            rows.add(new Object[] { i.getId(), i.getService().getType(), i.getCreditEntitlementServiceInstance().getId(),
                                    i.getName(), i.getStatus(), DataUtils.getDBTimestampFromJavaDate(i.getCreatedOn()) });
        }
        // ON CONFLICT (id) is PostgreSQL upsert syntax, and EXCLUDED holds the values the row
        // tried to insert.
        getJdbcTemplate().batchUpdate("INSERT INTO tra_compute_service_instances (id, service_type, cesi_id, name, status, created_on)"
            + " VALUES (?, ?, ?, ?, ?, ?) ON CONFLICT (id) DO UPDATE SET service_type = EXCLUDED.service_type,"
            + " cesi_id = EXCLUDED.cesi_id, name = EXCLUDED.name, status = EXCLUDED.status, created_on = EXCLUDED.created_on", rows);
    }

    public void deleteByIdentityDomain(String identityDomainId) {
        // Rows are reached through their entitlement, so a compute instance whose cesi_id matches
        // no entitlement of the domain stays.
        getJdbcTemplate().update("DELETE FROM tra_compute_service_instances WHERE cesi_id IN"
            + " (SELECT id FROM tra_credit_entitlement_service_instances WHERE identity_domain_id = ?)", identityDomainId);
    }

    /**
     * Removes the stored instances of the synced entitlements that their listing no longer has.
     */
    public void deleteUnlisted(Collection<CreditEntitlementServiceInstance> synced, ComputeServiceInstances listed) {
        List<String> ids = new ArrayList<String>();
        // listed must not be null. Null items leave ids empty, and the shared deleteUnlisted then
        // drops its NOT IN clause, which deletes every stored instance of the synced entitlements.
        // Example: synced A and B with listed id x gives cesi_id IN (?, ?) AND id NOT IN (?),
        // bound to A, B, x.
        if (listed.getItems() != null) {
            for (ComputeServiceInstance i : listed.getItems()) {
                ids.add(i.getId());
            }
        }
        deleteUnlisted("tra_compute_service_instances", synced, ids);
    }
}
