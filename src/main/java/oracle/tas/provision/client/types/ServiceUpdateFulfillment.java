package oracle.tas.provision.client.types;

import oracle.tas.provision.sdi.AdminUser;

/** Outcome of an update order for one service: the SDI operation status code and the admin user. */
public class ServiceUpdateFulfillment {
    private String operationStatus;
    private AdminUser admin;

    public String getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public AdminUser getAdmin() {
        return admin;
    }

    public void setAdmin(AdminUser admin) {
        this.admin = admin;
    }
}
