package oracle.tas.provision.client;

import java.net.MalformedURLException;
import java.net.URL;

/** Creates the web service clients of the provisioning services. */
public class WSClientFactory {
    public static SDIService getSDIClient(String wsdlUrl) throws MalformedURLException {
        return new SDIService(new URL(wsdlUrl));
    }
}
