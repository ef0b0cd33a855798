package oracle.tas.idm.idmrestclient;

/**
 * How to reach the IDM REST server of a data center: its endpoint URL, the credential store map
 * and key of the account to call it with, and the My Services base URL of its domains.
 */
public class IdmRestConnection {
    private final String datacenter;
    private final String endpointUrl;
    private final String credentialMap;
    private final String credentialKey;
    private final String myservicesBaseUrl;

    public IdmRestConnection(String datacenter, String endpointUrl, String credentialMap, String credentialKey,
                             String myservicesBaseUrl) {
        this.datacenter = datacenter;
        this.endpointUrl = endpointUrl;
        this.credentialMap = credentialMap;
        this.credentialKey = credentialKey;
        this.myservicesBaseUrl = myservicesBaseUrl;
    }

    public String getDatacenter() {
        return datacenter;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public String getCredentialMap() {
        return credentialMap;
    }

    public String getCredentialKey() {
        return credentialKey;
    }

    public String getMyservicesBaseUrl() {
        return myservicesBaseUrl;
    }

    @Override
    public String toString() {
        return "IdmRestConnection[datacenter=" + datacenter + ", endpointUrl=" + endpointUrl + ", credentialMap=" +
            credentialMap + ", credentialKey=" + credentialKey + ", myservicesBaseUrl=" + myservicesBaseUrl + "]";
    }
}
