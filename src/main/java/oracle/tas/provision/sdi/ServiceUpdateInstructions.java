/*
 * Names one service by system and service name, the same pair getFaPodDRStatus takes. It pairs
 * that service with an operation string and an AdminUser. A list of these forms the
 * servicesToUpdate argument of SDI.update.
 */
package oracle.tas.provision.sdi;

/** One service to update in an SDI update order: the operation and its admin user. */
public class ServiceUpdateInstructions {
    private String systemName;
    private String serviceName;
    private AdminUser admin;
    /**
     * Free-form; no values are defined or checked here, so which operations are accepted is up to
     * SDI.
     */
    private String operation;

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public AdminUser getAdmin() {
        return admin;
    }

    public void setAdmin(AdminUser admin) {
        this.admin = admin;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
