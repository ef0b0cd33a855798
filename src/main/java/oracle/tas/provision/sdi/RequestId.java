package oracle.tas.provision.sdi;

/** Identifier of an order submitted to SDI. */
public class RequestId {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
