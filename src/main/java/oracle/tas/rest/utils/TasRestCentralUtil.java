package oracle.tas.rest.utils;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;

import oracle.security.jps.service.credstore.CredStoreException;
import oracle.tas.config.ConfigurationException;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.model.ImpersonationGrant;
import oracle.tas.security.Credential;
import oracle.tas.security.CredentialStoreHelper;

import org.codehaus.jackson.JsonNode;

/**
 * Client of TAS-REST central, used by a data-center deployment. The impersonation check is
 * GET {TasRestCentralProtocolHostPortURL}{TasRestCentralRelativeURL}/v1/impersonatees with the
 * query parameters impersonatorOracleUserName, impersonateeUserUserName,
 * impersonateeUserIdentityDomainName (and impersonateeUserIdentityDomainId when known), where
 * {identityDomainName} of the relative URL is the impersonatee's identity domain. Central answers
 * 200 with Impersonatees (JSON): the grants in force, each with its accessType. The call
 * authenticates with Basic auth from the credential store (TasRestCentralCredMap and
 * TasRestCentralCredUserKey).
 */
public class TasRestCentralUtil {
    private static Logger s_logger = Logger.getLogger(TasRestCentralUtil.class.getName());
    public static final String DEFAULT_VERSION = "v1";

    private static final TasRestCentralUtil s_instance = new TasRestCentralUtil();

    private final Client client = Client.create();

    /** Answers of central by impersonator, impersonatee and domain, kept ImpersonationCacheTimeOutInSec. */
    private final Map<String, CachedAnswer> cache = new ConcurrentHashMap<String, CachedAnswer>();

    private static class CachedAnswer {
        final int result;
        final long expiresAt;

        CachedAnswer(int result, long expiresAt) {
            this.result = result;
            this.expiresAt = expiresAt;
        }
    }

    private TasRestCentralUtil() {
    }

    public static TasRestCentralUtil getInstance() {
        return s_instance;
    }

    /**
     * Asks central whether impersonator may impersonate the user in the identity domain.
     *
     * @return 2 for a READ_WRITE grant, 1 for a READ grant, 0 when no grant is in force, -1 when
     *         central could not answer
     * @throws ConfigurationException when central's URL or credentials are not configured
     */
    public int verifyImpersonation(String impersonator, String impersonateeUserUserName,
                                   String impersonateeUserIdentityDomainId,
                                   String impersonateeUserIdentityDomainName) throws ConfigurationException {
        TasRestConfigMBean config = DataUtils.getConfig();
        String key = impersonator + "|" + impersonateeUserUserName + "|" + impersonateeUserIdentityDomainId + "|"
            + impersonateeUserIdentityDomainName;
        CachedAnswer cached = cache.get(key);
        if (cached != null && cached.expiresAt > System.currentTimeMillis()) {
            return cached.result;
        }

        String base = config.getTasRestCentralProtocolHostPortURL();
        if (base == null || base.trim().isEmpty()) {
            throw new ConfigurationException("TasRestCentralProtocolHostPortURL is not configured");
        }
        Credential credential;
        try {
            credential = new CredentialStoreHelper().checkCsfKey(config.getTasRestCentralCredMap(),
                config.getTasRestCentralCredUserKey(), true);
        } catch (CredStoreException e) {
            throw new ConfigurationException("No credentials for TAS-REST central", e);
        }
        String relative = config.getTasRestCentralRelativeURL().replace("{identityDomainName}",
            impersonateeUserIdentityDomainName == null ? "" : impersonateeUserIdentityDomainName);
        WebResource resource = client.resource(base.trim().replaceAll("/+$", "") + relative + "/" + DEFAULT_VERSION
            + "/impersonatees")
            .queryParam("impersonatorOracleUserName", impersonator)
            .queryParam("impersonateeUserUserName", impersonateeUserUserName)
            .queryParam("impersonateeUserIdentityDomainName", impersonateeUserIdentityDomainName);
        if (impersonateeUserIdentityDomainId != null) {
            resource = resource.queryParam("impersonateeUserIdentityDomainId", impersonateeUserIdentityDomainId);
        }
        resource.addFilter(new HTTPBasicAuthFilter(credential.getUserName(), credential.getPassword()));

        int result;
        try {
            ClientResponse response = resource.accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
            if (response.getStatus() != 200) {
                s_logger.log(Level.WARNING, "TAS-REST central answered " + response.getStatus()
                    + " to the impersonation check " + resource.getURI());
                response.close();
                return -1;
            }
            JsonNode items = JacksonContextResolver.getThreadLocalMapper().readTree(response.getEntity(String.class))
                .path("items");
            result = 0;
            for (Iterator<JsonNode> i = items.getElements(); i.hasNext() && result == 0; ) {
                String accessType = i.next().path("accessType").getTextValue();
                result = ImpersonationGrant.ImpersonationGrantAccessType.READ_WRITE.name().equals(accessType) ? 2 : 1;
            }
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "TAS-REST central could not be asked " + resource.getURI(), e);
            return -1;
        }

        if (cache.size() >= config.getImpersonationCacheMaxEntries()) {
            cache.clear();
        }
        cache.put(key, new CachedAnswer(result,
            System.currentTimeMillis() + config.getImpersonationCacheTimeOutInSec() * 1000L));
        return result;
    }
}
