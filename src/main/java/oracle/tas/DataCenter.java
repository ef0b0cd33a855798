package oracle.tas;

/**
 * A data center as the TAS core hands it out (DataCenterManager): dcUrl is the URL of its services.
 */
public class DataCenter {
    private final String dcUrl;

    public DataCenter(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }
}
