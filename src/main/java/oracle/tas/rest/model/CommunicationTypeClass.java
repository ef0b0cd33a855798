package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class of communication types; its scope says what the types of the class apply to.
 */
@XmlRootElement
public class CommunicationTypeClass {
    private String id;
    private CommunicationTypeScope scope;

    public CommunicationTypeClass() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setScope(CommunicationTypeScope v) {
        this.scope = v;
    }

    public CommunicationTypeScope getScope() {
        return scope;
    }

    public static enum CommunicationTypeScope {
        COMMUNICATION, MESSAGE
    }
}
