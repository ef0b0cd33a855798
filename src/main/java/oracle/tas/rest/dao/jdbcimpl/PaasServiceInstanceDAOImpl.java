/*
 * Writes and removes PaaS service instance rows in tra_paas_service_instances through the JDBC
 * template that JdbcDAOImpl supplies. create turns each instance into one parameter array and
 * sends them all as one batched upsert keyed on id. deleteByIdentityDomain removes every row whose
 * credit entitlement service instance belongs to a given identity domain. deleteUnlisted gathers
 * the ids of a fresh listing and passes them, with the synced entitlements, to the inherited
 * deleteUnlisted helper.
 */
package oracle.tas.rest.dao.jdbcimpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.PaasServiceInstanceDAO;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.PaasServiceInstance;
import oracle.tas.rest.model.PaasServiceInstances;

public class PaasServiceInstanceDAOImpl extends JdbcDAOImpl implements PaasServiceInstanceDAO {

    /**
     * Stores each instance under its id, replacing the row already stored with that id. Every
     * instance needs its service and credit entitlement service instance.
     */
    public void create(PaasServiceInstances instances) {
        // A null wrapper, a null item list or an empty list returns before any SQL runs, so no
        // empty batch is sent.
        if (instances == null || instances.getItems() == null || instances.getItems().isEmpty()) {
            return;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (PaasServiceInstance i : instances.getItems()) {
            // The array order must match the eleven columns of the INSERT. A null service or
            // credit entitlement service instance throws NullPointerException here, inside the
            // loop, so nothing has been written yet when it fails.
            rows.add(new Object[] { i.getId(), i.getService().getType(), i.getCreditEntitlementServiceInstance().getId(),
                                    i.getName(), i.getDescription(), i.getServiceVersion(), i.getReleaseVersion(),
                                    i.getComputeSiteName(), i.getStatus(), i.getCreatedBy(),
                                    DataUtils.getDBTimestampFromJavaDate(i.getCreatedOn()) });
        }
        // On a duplicate id, ON CONFLICT overwrites every other column with the incoming values,
        // created_by and created_on included. A re-sent instance therefore replaces the stored row
        // instead of failing.
        getJdbcTemplate().batchUpdate("INSERT INTO tra_paas_service_instances (id, service_type, cesi_id, name, description,"
            + " service_version, release_version, compute_site_name, status, created_by, created_on)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (id) DO UPDATE SET service_type = EXCLUDED.service_type,"
            + " cesi_id = EXCLUDED.cesi_id, name = EXCLUDED.name, description = EXCLUDED.description,"
            + " service_version = EXCLUDED.service_version, release_version = EXCLUDED.release_version,"
            + " compute_site_name = EXCLUDED.compute_site_name, status = EXCLUDED.status,"
            + " created_by = EXCLUDED.created_by, created_on = EXCLUDED.created_on", rows);
    }

    public void deleteByIdentityDomain(String identityDomainId) {
        // Rows are matched through the entitlement table, so only instances whose cesi_id points
        // at an entitlement of this domain are removed. Instances whose entitlement row no longer
        // exists are not matched.
        getJdbcTemplate().update("DELETE FROM tra_paas_service_instances WHERE cesi_id IN"
            + " (SELECT id FROM tra_credit_entitlement_service_instances WHERE identity_domain_id = ?)", identityDomainId);
    }

    /**
     * Removes the stored instances of the synced entitlements that their listing no longer has.
     */
    public void deleteUnlisted(Collection<CreditEntitlementServiceInstance> synced, PaasServiceInstances listed) {
        // A listing with null items gives an empty id list, which is still passed on rather than
        // skipped.
        List<String> ids = new ArrayList<String>();
        if (listed.getItems() != null) {
            for (PaasServiceInstance i : listed.getItems()) {
                ids.add(i.getId());
            }
        }
        deleteUnlisted("tra_paas_service_instances", synced, ids);
    }
}
