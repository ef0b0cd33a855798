/*
 * Minimal service reference with an id and a type, nested inside PaasServiceInstance. Unknown JSON
 * fields are skipped, so richer service objects still map.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A service (type such as JCS or DBCS).
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service {
    private String id;
    /**
     * Free text, not an enum, so any type string is accepted.
     */
    private String type;

    public Service() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setType(String v) {
        this.type = v;
    }

    public String getType() {
        return type;
    }
}
