package oracle.tas.provision.client;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.AddressingFeature;

/** Client view of the SDI web service described by a WSDL. */
public class SDIService extends Service {
    public static final QName SERVICE_NAME = new QName(SDI.NAMESPACE, "SDIService");
    public static final QName PORT_NAME = new QName(SDI.NAMESPACE, "SDIPort");

    public SDIService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE_NAME);
    }

    public SDI getSDIPort() {
        return getPort(PORT_NAME, SDI.class);
    }

    /**
     * @param addressing whether the port adds the WS-Addressing headers itself
     * @param features further features of the port, e.g. security policies
     */
    public SDI getSDIPort(boolean addressing, WebServiceFeature... features) {
        WebServiceFeature[] all = new WebServiceFeature[features.length + 1];
        System.arraycopy(features, 0, all, 0, features.length);
        all[features.length] = new AddressingFeature(addressing);
        return getPort(PORT_NAME, SDI.class, all);
    }
}
