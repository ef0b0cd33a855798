/*
 * Describes a data center as a JAXB root-element bean with id, name, service base URL and
 * canonical link.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A data center; dataCenterUrl is the base URL of its services.
 */
@XmlRootElement
public class DataCenter {
    private String id;
    private String name;
    /**
     * Held as a plain String. Its form is not checked here.
     */
    private String dataCenterUrl;
    /**
     * Null until set, like every field of this bean.
     */
    private String canonicalLink;

    public DataCenter() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }

    public void setDataCenterUrl(String v) {
        this.dataCenterUrl = v;
    }

    public String getDataCenterUrl() {
        return dataCenterUrl;
    }

    public void setCanonicalLink(String v) {
        this.canonicalLink = v;
    }

    public String getCanonicalLink() {
        return canonicalLink;
    }
}
