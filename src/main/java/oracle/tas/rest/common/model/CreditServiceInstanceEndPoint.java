package oracle.tas.rest.common.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An end point of a service instance; type REST_INTERNAL is the PaaS service manager base URL.
 */
@XmlRootElement
public class CreditServiceInstanceEndPoint {
    private String type;
    private String url;

    public CreditServiceInstanceEndPoint() {
    }

    public void setType(String v) {
        this.type = v;
    }

    public String getType() {
        return type;
    }

    public void setUrl(String v) {
        this.url = v;
    }

    public String getUrl() {
        return url;
    }
}
