package oracle.tas.rest.dao;

/**
 * A request to open a MOS service request automatically.
 */
public class MOSAutoSRRequest {
    private String id;

    public MOSAutoSRRequest() {
    }

    public enum Status {
        SUCCESS,
        FAILED
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }
}
