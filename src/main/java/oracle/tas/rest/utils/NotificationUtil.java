package oracle.tas.rest.utils;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.json.JSONConfiguration;

import java.io.IOException;

import javax.ws.rs.core.MediaType;

import oracle.tas.config.ConfigurationException;
import oracle.tas.config.ConfigurationFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Client of the notification service. Its base URL is the site setting notification.service.url.
 * A notification request is posted to {base}/{version}/components/{componentId}/notificationTypes/{type}/requests
 * and answered with the Location of the accepted request; a rendering request is posted to
 * {base}/{version}/renderings and answered with the rendered message.
 */
public class NotificationUtil {
    public static final String DEFAULT_VERSION = "v1";
    public static final String TAS_COMPONENT = "TAS";

    private static final NotificationUtil s_instance = new NotificationUtil();

    private final Client client;

    private NotificationUtil() {
        // JSON bodies are written with the same mapper as the REST resources.
        ClientConfig config = new DefaultClientConfig();
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        config.getClasses().add(JacksonContextResolver.class);
        client = Client.create(config);
    }

    public static NotificationUtil getInstance() {
        return s_instance;
    }

    public Client getClient() {
        return client;
    }

    /**
     * URL of the requests of a notification type of the TAS component.
     */
    public String getTasNotificationRequestUrl(String version, String type) throws ConfigurationException {
        return getNotificationRequestUrl(version, TAS_COMPONENT, type);
    }

    private String getNotificationRequestUrl(String version, String componentType, String type)
        throws ConfigurationException {
        return getBaseUrl() + "/" + version + "/components/" + componentType + "/notificationTypes/" + type
            + "/requests";
    }

    /**
     * Posts a notification request and returns the Location of the accepted request.
     * An answer other than 2xx throws UniformInterfaceException.
     */
    public String postNotification(ObjectNode payload, String componentType, String notificationType)
        throws ConfigurationException, IOException {
        ClientResponse response = post(getNotificationRequestUrl(DEFAULT_VERSION, componentType, notificationType),
                                       payload);
        response.close();
        return response.getLocation() == null ? "" : response.getLocation().toString();
    }

    /**
     * Posts a rendering request and returns the rendered message (email.subject, email.bodyHtml).
     */
    public JsonNode postNotificationRendering(ObjectNode payload) throws ConfigurationException, IOException {
        ClientResponse response = post(getBaseUrl() + "/" + DEFAULT_VERSION + "/renderings", payload);
        return JacksonContextResolver.getThreadLocalMapper().readTree(response.getEntity(String.class));
    }

    private ClientResponse post(String url, ObjectNode payload) throws IOException {
        String body = JacksonContextResolver.getThreadLocalMapper().writeValueAsString(payload);
        ClientResponse response = client.resource(url).type(MediaType.APPLICATION_JSON)
            .accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, body);
        if (response.getStatus() >= 300) {
            throw new UniformInterfaceException(response);
        }
        return response;
    }

    private String getBaseUrl() throws ConfigurationException {
        String base = ConfigurationFactory.getSite().getEnvironmentDetails().getNotificationServiceURL();
        if (base == null || base.trim().isEmpty()) {
            throw new ConfigurationException("The notification service URL is not configured");
        }
        return base.trim().replaceAll("/+$", "");
    }
}
