package oracle.tas.rest.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user found by the IDM cloud portal user search (read from its JSON). Fields that are not declared here are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdmUser {
    private String domainName;
    private String identityDomain;

    public IdmUser() {
    }

    public void setDomainName(String v) {
        this.domainName = v;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setIdentityDomain(String v) {
        this.identityDomain = v;
    }

    public String getIdentityDomain() {
        return identityDomain;
    }
}
