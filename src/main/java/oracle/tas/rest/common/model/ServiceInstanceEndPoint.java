/*
 * Holds a URL and type pair that JAXB binds as a root element, reading and writing both through
 * the getters and setters.
 */
package oracle.tas.rest.common.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A My Services end point: its URL and its type (MYSERVICES_BASE, MYSERVICES_HOME, ...).
 */
@XmlRootElement
public class ServiceInstanceEndPoint {
    private String url;
    private String type;

    /**
     * JAXB needs this no-argument constructor to create the object before calling the setters.
     */
    public ServiceInstanceEndPoint() {
    }

    public ServiceInstanceEndPoint(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public void setUrl(String v) {
        this.url = v;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String v) {
        this.type = v;
    }

    public String getType() {
        return type;
    }
}
