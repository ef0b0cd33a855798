package oracle.tas.rest.utils;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import javax.ws.rs.core.MediaType;

import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.tas.rest.common.service.bulkLoad.restclient.CsfUtils;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.IdentityDomain;

/**
 * Client of the PaaS service manager (PSM). A request is sent as the TAS application (credential
 * TasRestServiceOrdersCredMap / TasRestServiceOrdersCredUserKey, Basic auth) on behalf of an
 * identity domain, named in the X-ID-TENANT-NAME header, and times out after
 * PaaSSvcMgrRequestTimeoutInSec.
 */
public class PSMHttpClientUtil {
    public static final String TENANT_HEADER = "X-ID-TENANT-NAME";

    private final Client client;

    public PSMHttpClientUtil() {
        client = Client.create();
        int timeoutMs = DataUtils.getConfig().getPaaSSvcMgrRequestTimeoutInSec() * 1000;
        client.setConnectTimeout(timeoutMs);
        client.setReadTimeout(timeoutMs);
    }

    /**
     * GETs url for the identity domain; the caller reads the status and entity of the response.
     */
    public ClientResponse sendGetRequest(String url, IdentityDomain identityDomain) throws CredStoreException {
        WebResource resource = client.resource(url);
        PasswordCredential credential = CsfUtils.getInstance().getPassword(
            DataUtils.getConfig().getTasRestServiceOrdersCredMap(), DataUtils.getConfig().getTasRestServiceOrdersCredUserKey());
        if (credential != null) {
            resource.addFilter(new HTTPBasicAuthFilter(credential.getName(), new String(credential.getPassword())));
        }
        return resource.header(TENANT_HEADER, identityDomain.getName()).accept(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE)
            .get(ClientResponse.class);
    }
}
