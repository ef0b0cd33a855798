/*
 * Sends the bulk-load report notification: sendMail gets the notification service URL and the HTTP
 * client from the NotificationUtil singleton, wraps the batch in a NotificationRequestBody, posts
 * it as JSON and turns the response into a RestOperationResult.
 */
package oracle.tas.rest.common.service.bulkLoad.restclient;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import javax.ws.rs.core.MediaType;

import oracle.tas.config.ConfigurationException;
import oracle.tas.rest.common.service.bulkLoad.RestOperationResult;
import oracle.tas.rest.model.BulkRequestStatus;
import oracle.tas.rest.utils.NotificationUtil;

public class NotificationClient
{
    private static String DEFAULT_VERSION = "v1";
    
    public static RestOperationResult sendMail(BulkRequestStatus batch) throws ConfigurationException {
        
        // The URL is built from the fixed version "v1" and a fixed report identifier; sendMail
        // catches nothing, so a ConfigurationException or client error reaches the caller.
        String url = NotificationUtil.getInstance().getTasNotificationRequestUrl(DEFAULT_VERSION, "BULKLOAD_REPORT_v1");
        WebResource webResource = NotificationUtil.getInstance().getClient().resource(url);
        
        NotificationRequestBody nrb = new NotificationRequestBody(batch);
        ClientResponse response =
            webResource.type(MediaType.APPLICATION_JSON)
                       .accept(MediaType.APPLICATION_JSON)
                       .post(ClientResponse.class, nrb);
        
        return RestOperationResult.getResult(response);
    }

}
