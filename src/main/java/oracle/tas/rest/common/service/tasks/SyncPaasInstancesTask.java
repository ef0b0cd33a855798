/*
 * Runs as a clustered background job that pages through entitlement service instances, groups each
 * page by identity domain and, for each domain, asks the service manager for its instances and
 * reconciles the stored PaaS service instances with the reply. doTask drives the loop.
 * getCesiMapToSync fetches and groups one batch, and getURL builds the request address from the
 * configured template and the domain's REST_INTERNAL endpoint. processResponse then decides by
 * HTTP status whether to replace or delete stored instances, using objectMapper to parse the reply
 * and link its items to entitlements. Enablement, interval, batch size, service types and the
 * pause between batches all come from DataUtils.getConfig().
 */
package oracle.tas.rest.common.service.tasks;

import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.model.CreditServiceInstanceEndPoint;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.RestParamValidator;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.CreditEntitlementServiceInstance;
import oracle.tas.rest.model.CreditEntitlementServiceInstances;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.PaasServiceInstance;
import oracle.tas.rest.model.PaasServiceInstances;
import oracle.tas.rest.utils.PSMHttpClientUtil;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.StringUtils;

public class SyncPaasInstancesTask extends BaseTask {

    private static Logger s_logger = Logger.getLogger(SyncPaasInstancesTask.class.getName());
    private static String REST_INTERNAL = "REST_INTERNAL";

    /**
     * Overwritten at the start of every doTask run from the configured service types, so it always
     * holds the list of the latest run.
     */
    private static String[] serviceNames;

    public SyncPaasInstancesTask() {
        super(true);
    }

    @Override
    public boolean isEnabled() {
        return DataUtils.getConfig().isPaaSBackgroundJobEabled();
    }

    @Override
    public long getIntervalInSec() {
        return DataUtils.getConfig().getPaaSBackgroundTaskIntervalInSec();
    }

    @Override
    public boolean isClustered() {
        return true;
    }

    @Override
    public void doTask() {

        try {
            String PaaSPSMURITemplate = DataUtils.getConfig().getPaaSSvcMgrServiceInstancesURITemplate();
            PSMHttpClientUtil psmHttpClient = new PSMHttpClientUtil();
            // The configured list is upper-cased before it is split on commas, so the type names
            // passed to findCesiToSync are upper case; Spring's split does not trim spaces around
            // each name.
            serviceNames = StringUtils.commaDelimitedListToStringArray(DataUtils.getConfig().getPaaSServiceTypes().toUpperCase());
            long limit = DataUtils.getConfig().getPaaSServiceSyncBatchSize();
            long offset = 0;
            // Pages with limit and offset until a page yields no groups; with a batch size of 50
            // the offsets go 0, 50, 100 and so on. An exception outside the per-domain try,
            // including an interrupt during the sleep, ends the whole run in the outer catch.
            while(true){
                Map<String, CreditEntitlementServiceInstances>  cesisMap = getCesiMapToSync(serviceNames, limit, offset);
                if (cesisMap.size() == 0) {
                   break;
                }
                Iterator it = cesisMap.entrySet().iterator();
                while (it.hasNext()) {
                   Map.Entry pair = (Map.Entry)it.next();
                   CreditEntitlementServiceInstances cesis = (CreditEntitlementServiceInstances)pair.getValue();
                   // Each group has at least one item, because getCesiMapToSync adds an item
                   // whenever it creates a key, and all items in a group share this identity
                   // domain.
                   IdentityDomain idm = cesis.getItems().iterator().next().getIdentityDomain();
                   String url="";

                   // A failure for one domain is logged with that domain's id, and the loop goes
                   // on to the next domain instead of abandoning the batch.
                   try{
                     url = getURL(PaaSPSMURITemplate, idm.getName(), cesis.getItems());
                     ClientResponse response = psmHttpClient.sendGetRequest(url, idm);
                     processResponse(response, idm.getId(), cesis);
                   } catch (Exception e) {
                     s_logger.log(Level.WARNING, "Exception occured while syncing IdentityDomain: " + idm.getId(), e);
                   }
                }
                offset += limit;
                // The pause is configured in seconds and converted to milliseconds; a value of 5
                // sleeps 5000 ms before the next page.
                Thread.sleep(DataUtils.getConfig().getPaaSBGWaitTimeBetweenBatchesInSec()*1000);
            }
        } catch (Exception e) {
            s_logger.log(Level.SEVERE,e.getMessage(), e);
        }
    }

    /**
     * Loads one page of entitlement service instances of the given service types through a
     * projection carrying limit and offset. It then groups them by identity domain id, so each
     * domain gets a single request. An empty page yields an empty map, which doTask takes as the
     * end of paging, and HashMap gives no fixed order of domains.
     */
    private Map<String, CreditEntitlementServiceInstances> getCesiMapToSync( String[] serviceNames, long limit, long offset) {
        Projection p = RestParamValidator.newValidator().getParsedProjection();
        p.setLimit(limit);
        p.setOffset(offset);
        CreditEntitlementServiceInstances cesis = DAOFactory.getFactory().getCreditEntitlementServiceInstanceDAO().findCesiToSync(serviceNames, p, false);
        Map<String,CreditEntitlementServiceInstances> entSIMap = new HashMap<String,CreditEntitlementServiceInstances>();
        for (CreditEntitlementServiceInstance cesi : cesis.getItems() ) {
            if (!entSIMap.containsKey(cesi.getIdentityDomain().getId())){
                List<CreditEntitlementServiceInstance> list = Collections.emptyList();
                entSIMap.put(cesi.getIdentityDomain().getId(), new CreditEntitlementServiceInstances(list ));
            }
            entSIMap.get(cesi.getIdentityDomain().getId()).getItems().add(cesi);
        }
        return entSIMap;
    }

    private String getURL(String PaaSPSMURITemplate, String iddomName, Collection<CreditEntitlementServiceInstance> cesis) {

       Collection<CreditServiceInstanceEndPoint> endPoints = null;
       if (cesis.iterator().hasNext()){
         endPoints = cesis.iterator().next().getServiceInstanceEndPoints();
       }
       PaaSPSMURITemplate = PaaSPSMURITemplate.replace("{identityDomainName}", iddomName);

       if (endPoints == null ){
          throw new RuntimeException("No REST_INTERNAL URL found");
       }

       for (CreditServiceInstanceEndPoint endPoint : endPoints  ) {
           if ( endPoint.getType().equalsIgnoreCase(REST_INTERNAL)){
               return endPoint.getUrl()+PaaSPSMURITemplate;
           }
       }
       throw new RuntimeException("URL is NULL");
    }

    /**
     * 200 stores the returned instances in place of those of the group's entitlements, and 404
     * removes every stored instance of the domain. Any other status is only logged at FINE, and
     * stored data is left unchanged.
     */
    private void processResponse(ClientResponse response,String idm,CreditEntitlementServiceInstances cesis ) throws JsonParseException, JsonMappingException, IOException {

        // fromStatusCode yields null for codes that have no Response.Status constant, and those
        // are logged and ignored like any other unhandled status.
        Response.Status status = Response.Status.fromStatusCode(response.getStatus());
        if (status == null) {
            s_logger.log(Level.FINE , "response status is: " +response.getStatus()+ " for Identity Domain:"+idm+", response is not valid");
            return;
        }

        switch (status) {
        case OK:
            PaasServiceInstances paasServiceInstances = objectMapper(response, cesis);
            // Stale rows are removed before the fresh list is stored. deleteUnlisted receives this
            // group's entitlements together with the parsed, already filtered list.
            DAOFactory.getFactory().getPaasServiceInstanceDAO().deleteUnlisted(cesis.getItems(), paasServiceInstances);
            DAOFactory.getFactory().getPaasServiceInstanceDAO().create(paasServiceInstances);
            break;
        case NOT_FOUND:
            // Deletes by identity domain id, so it is not limited to the entitlements in this
            // group.
            DAOFactory.getFactory().getPaasServiceInstanceDAO().deleteByIdentityDomain(idm);
            break;
        default:
            s_logger.log(Level.FINE , "response status is: " +status.getStatusCode()+ " for Identity Domain:"+idm+", response is not valid");
        }
    }

    /**
     * Parses the response body into PaasServiceInstances, then keeps only items whose service type
     * matches, case-insensitively, the service type of some entitlement in the group. Each match
     * is linked to the first matching entitlement and its id is prefixed with the domain id, so
     * domain "d1" and instance "inst7" give "d1-inst7". Unmatched items are removed through the
     * iterator, which avoids ConcurrentModificationException, and a null result or null item list
     * is returned as is.
     */
    private PaasServiceInstances objectMapper (ClientResponse response, CreditEntitlementServiceInstances cesis) throws IOException, JsonParseException, JsonMappingException {

        ObjectMapper mapper = new ObjectMapper();
        PaasServiceInstances paasServiceInstances = mapper.readValue(response.getEntityInputStream(), PaasServiceInstances.class);

        if ( paasServiceInstances != null && paasServiceInstances.getItems() != null ) {
            Iterator itr = paasServiceInstances.getItems().iterator();
            while( itr.hasNext()){
                PaasServiceInstance paasServiceInstance = (PaasServiceInstance) itr.next();
                boolean matched = false;
                for (CreditEntitlementServiceInstance cesi : cesis.getItems())
                {
                    if (cesi.getService().getType().equalsIgnoreCase(paasServiceInstance.getService().getType())) {
                        paasServiceInstance.setId(cesi.getIdentityDomain().getId() + "-" +paasServiceInstance.getId());
                        paasServiceInstance.setCreditEntitlementServiceInstance(cesi);
                        matched = true;
                        break;
                    }
                }
                if (matched == false ) {
                    itr.remove();
                }
            }
        }
        return paasServiceInstances;
    }
}
