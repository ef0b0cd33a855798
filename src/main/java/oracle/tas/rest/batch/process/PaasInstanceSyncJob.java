/*
 * Syncs each domain's PaaS instances from the service manager address found in its entitlement
 * data. For each domain, it takes the REST_INTERNAL end point of the first entitlement, appends
 * the configured URI template, and sends a GET through a PSMHttpClientUtil created in each
 * executeJob. An OK listing goes through keepEntitled before deleteUnlisted and create. A 404
 * deletes the stored instances only when isValid404 accepts it, and any other status throws, so
 * BatchJob logs the domain and continues. Batches are spaced by PaaSBGWaitTimeBetweenBatchesInSec.
 */
package oracle.tas.rest.batch.process;

import com.sun.jersey.api.client.ClientResponse;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import oracle.tas.rest.common.model.CreditServiceInstanceEndPoint;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.PaasServiceInstance;
import oracle.tas.rest.model.PaasServiceInstances;
import oracle.tas.rest.utils.PSMHttpClientUtil;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.StringUtils;

/**
 * Syncs the PaaS service instances of identity domains (service types PaaSServiceTypes) from the
 * PaaS service manager at their entitlement's REST_INTERNAL end point: a listing replaces the
 * stored instances of the entitled service types, with ids "domainId-instanceId"; a valid 404 (body
 * PaaSSvcMgrValid404BodyRegExp, media type PaaSSvcMgrValid404MediaTypes) deletes the domain's
 * stored instances.
 */
public class PaasInstanceSyncJob extends BatchJob {
    private static final String REST_INTERNAL = "REST_INTERNAL";

    private PSMHttpClientUtil psmHttpClient;

    public PaasInstanceSyncJob(boolean syncActive) {
        super(syncActive);
    }

    @Override
    protected String[] getServiceTypes() {
        // The whole list is upper-cased before splitting, e.g. "jcs,dbcs" gives {"JCS","DBCS"}.
        return StringUtils.commaDelimitedListToStringArray(DataUtils.getConfig().getPaaSServiceTypes().toUpperCase());
    }

    @Override
    protected long getBatchSize() {
        return DataUtils.getConfig().getPaaSServiceSyncBatchSize();
    }

    @Override
    protected long getWaitTimeBetweenBatchesInSec() {
        return DataUtils.getConfig().getPaaSBGWaitTimeBetweenBatchesInSec();
    }

    @Override
    public long executeJob() throws Exception {
        // A new client is made for each run; calling syncIdentityDomain before executeJob would
        // find it null.
        psmHttpClient = new PSMHttpClientUtil();
        return super.executeJob();
    }

    @Override
    protected void syncIdentityDomain(List<CreditEntitlementServiceInstance> cesis) throws Exception {
        // The first entitlement's end point serves the whole domain, even if other entitlements
        // list different ones.
        IdentityDomain idm = cesis.get(0).getIdentityDomain();
        // String.replace substitutes every {identityDomainName} in the template. The template is
        // appended directly to the end point URL, so one of the two must supply the separating
        // slash.
        String url = getRestInternalUrl(cesis.get(0))
            + DataUtils.getConfig().getPaaSSvcMgrServiceInstancesURITemplate().replace("{identityDomainName}", idm.getName());
        ClientResponse response = psmHttpClient.sendGetRequest(url, idm);
        try {
            if (response.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                // This mapper keeps the Jackson default of failing on unknown properties, so a
                // field that PaasServiceInstances lacks fails the domain; the compute job turns
                // this check off.
                PaasServiceInstances instances =
                    new ObjectMapper().readValue(response.getEntityInputStream(), PaasServiceInstances.class);
                // Must run before deleteUnlisted, so that call sees only entitled instances with
                // prefixed ids.
                keepEntitled(instances, cesis);
                DAOFactory.getFactory().getPaasServiceInstanceDAO().deleteUnlisted(cesis, instances);
                DAOFactory.getFactory().getPaasServiceInstanceDAO().create(instances);
            } else if (isValid404(response)) {
                DAOFactory.getFactory().getPaasServiceInstanceDAO().deleteByIdentityDomain(idm.getId());
            } else {
                throw new IllegalStateException("PSM answered " + response.getStatus() + " for " + url);
            }
        } finally {
            response.close();
        }
    }

    private static String getRestInternalUrl(CreditEntitlementServiceInstance cesi) {
        if (cesi.getServiceInstanceEndPoints() != null) {
            for (CreditServiceInstanceEndPoint endPoint : cesi.getServiceInstanceEndPoints()) {
                // The type is matched case-insensitively, and the first matching end point wins.
                if (REST_INTERNAL.equalsIgnoreCase(endPoint.getType())) {
                    return endPoint.getUrl();
                }
            }
        }
        // Fails only this domain, and before any request is sent.
        throw new IllegalStateException("No REST_INTERNAL URL found for " + cesi.getId());
    }

    /**
     * Drops the instances of a service type the domain has no entitlement of, and ties the others
     * to the entitlement of their type.
     */
    private static void keepEntitled(PaasServiceInstances instances, List<CreditEntitlementServiceInstance> cesis) {
        if (instances.getItems() == null) {
            return;
        }
        Iterator<PaasServiceInstance> it = instances.getItems().iterator();
        while (it.hasNext()) {
            PaasServiceInstance instance = it.next();
            CreditEntitlementServiceInstance entitlement = null;
            for (CreditEntitlementServiceInstance cesi : cesis) {
                // An instance with no service never matches and is dropped. Types match
                // case-insensitively, e.g. "jcs" matches an entitlement of type "JCS". When two
                // entitlements share a type, the first in the list wins.
                if (instance.getService() != null && cesi.getService().getType().equalsIgnoreCase(instance.getService().getType())) {
                    entitlement = cesi;
                    break;
                }
            }
            if (entitlement == null) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
            } else {
                // E.g. domain "d1" and instance "7" give "d1-7", the same scheme the compute job
                // uses.
                instance.setId(entitlement.getIdentityDomain().getId() + "-" + instance.getId());
                instance.setCreditEntitlementServiceInstance(entitlement);
            }
        }
    }

    /**
     * A 404 of the service manager itself, saying that the domain has no services.
     */
    private static boolean isValid404(ClientResponse response) {
        // Any status other than 404, or a 404 with no Content-Type, is rejected before the body is
        // read.
        if (response.getStatus() != ClientResponse.Status.NOT_FOUND.getStatusCode() || response.getType() == null) {
            return false;
        }
        TasRestConfigMBean config = DataUtils.getConfig();
        // Media type parameters are dropped, e.g. "application/json; charset=UTF-8" becomes
        // "application/json".
        String mediaType = response.getType().getType() + "/" + response.getType().getSubtype();
        // Reads the whole body before either regex is checked; nothing after this reads the entity
        // again.
        String body = response.getEntity(String.class);
        // Both patterns must match the whole string: the media type through Pattern.matches, and
        // the trimmed body with DOTALL so that . also matches line breaks in a multi-line body.
        return Pattern.matches(config.getPaaSSvcMgrValid404MediaTypes(), mediaType)
            && Pattern.compile(config.getPaaSSvcMgrValid404BodyRegExp(), Pattern.DOTALL).matcher(body.trim()).matches();
    }
}
