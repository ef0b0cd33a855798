/*
 * Runs the BatchJob loop with a Jersey client that executeJob creates for each run and every
 * domain of that run reuses. For each domain it calls the compute console API and then takes one
 * of three paths. An OK listing has its instances rewritten and saved. A 404 deletes the domain's
 * stored instances. Any other status throws, so BatchJob logs the domain and does not count it as
 * synced.
 */
package oracle.tas.rest.batch.process;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.util.List;

import javax.ws.rs.core.MediaType;

import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.tas.rest.common.service.bulkLoad.restclient.CsfUtils;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.ComputeServiceInstance;
import oracle.tas.rest.model.ComputeServiceInstances;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.utils.PSMHttpClientUtil;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.StringUtils;

/**
 * Syncs the compute instances of identity domains (service types ComputeServiceTypes) from the
 * compute console API: GET {CCApiBaseUrl}/{identityDomainName}/instances as the CCApi credential
 * (CCApiCredMap / CCApiCredUserKey), within DefaultRequestTimeoutInMilliSec. A listing replaces the
 * domain's instances, stored under its first entitlement, with ids "domainId-instanceId"; a 404
 * deletes the domain's stored instances.
 */
public class ComputeInstanceSyncJob extends BatchJob {
    /**
     * Null until executeJob runs, so syncIdentityDomain depends on being reached through
     * executeJob.
     */
    private Client client;

    public ComputeInstanceSyncJob(boolean syncActive) {
        super(syncActive);
    }

    @Override
    protected String[] getServiceTypes() {
        // Splits the configured comma list, e.g. "a,b" gives {"a","b"}. Case is kept, unlike the
        // PaaS job, which upper-cases the list.
        return StringUtils.commaDelimitedListToStringArray(DataUtils.getConfig().getComputeServiceTypes());
    }

    @Override
    protected long getBatchSize() {
        return DataUtils.getConfig().getComputeServiceSyncBatchSize();
    }

    @Override
    public long executeJob() throws Exception {
        client = Client.create();
        // The connect timeout and the read timeout use the same configured value.
        client.setConnectTimeout(DataUtils.getConfig().getDefaultRequestTimeoutInMilliSec());
        client.setReadTimeout(DataUtils.getConfig().getDefaultRequestTimeoutInMilliSec());
        return super.executeJob();
    }

    @Override
    protected void syncIdentityDomain(List<CreditEntitlementServiceInstance> cesis) throws Exception {
        // BatchJob groups the list by identity domain, so the first entry gives the domain. Every
        // instance is tied to this first entitlement even when the domain has several.
        CreditEntitlementServiceInstance cesi = cesis.get(0);
        IdentityDomain idm = cesi.getIdentityDomain();
        WebResource resource = client.resource(DataUtils.getConfig().getCCApiBaseUrl() + "/" + idm.getName() + "/instances");
        // The credential is looked up again for each domain. When none is found, the request is
        // sent without basic authentication.
        PasswordCredential credential = CsfUtils.getInstance().getPassword(DataUtils.getConfig().getCCApiCredMap(),
                                                                           DataUtils.getConfig().getCCApiCredUserKey());
        if (credential != null) {
            // credential.getPassword() returns a char array, which the String constructor turns
            // into text for the filter.
            resource.addFilter(new HTTPBasicAuthFilter(credential.getName(), new String(credential.getPassword())));
        }
        ClientResponse response = resource.header(PSMHttpClientUtil.TENANT_HEADER, idm.getName())
            .accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class);
        try {
            if (response.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                ObjectMapper mapper = new ObjectMapper();
                // JSON fields that ComputeServiceInstance lacks are ignored rather than failing
                // the domain.
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                ComputeServiceInstances instances = mapper.readValue(response.getEntityInputStream(), ComputeServiceInstances.class);
                // A listing with no items skips the rewrite but is still passed to deleteUnlisted
                // and create.
                if (instances.getItems() != null) {
                    for (ComputeServiceInstance instance : instances.getItems()) {
                        // Prefixing the domain id keeps equal instance ids from different domains
                        // apart, e.g. domain "d1" and instance "42" give "d1-42".
                        instance.setId(idm.getId() + "-" + instance.getId());
                        instance.setService(cesi.getService());
                        instance.setCreditEntitlementServiceInstance(cesi);
                    }
                }
                // Runs after the rewrite, so it receives the same prefixed ids that create will
                // store.
                DAOFactory.getFactory().getComputeServiceInstanceDAO().deleteUnlisted(cesis, instances);
                DAOFactory.getFactory().getComputeServiceInstanceDAO().create(instances);
            } else if (response.getStatus() == ClientResponse.Status.NOT_FOUND.getStatusCode()) {
                DAOFactory.getFactory().getComputeServiceInstanceDAO().deleteByIdentityDomain(idm.getId());
            } else {
                // Any other status, e.g. 401 or 500, fails only this domain; BatchJob logs it and
                // moves on.
                throw new IllegalStateException("Compute console API answered " + response.getStatus() + " for " + idm.getName());
            }
        } finally {
            // Closes the response on every path, including after a parse error or the throw above.
            response.close();
        }
    }
}
