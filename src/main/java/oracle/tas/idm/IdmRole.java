/*
 * Holds one row of idm_cache_user_role as the role mapper of IdmCacheLookupFacade builds it: a
 * role name, five flags and four ids. The flags are independent, so one role can be both an admin
 * role and a service role. toString prints every field for logging.
 */
package oracle.tas.idm;

/**
 * A role granted to a user in an identity domain. The ids are IDM typed ids ("prefix:id"), except
 * the CIM instance id, which is plain.
 */
public class IdmRole {
    /**
     * Has no getter, so only toString shows it.
     */
    private String roleName;
    /**
     * Set from is_domain_admin; the cache facade lists a domain's administrators from the users
     * whose roles have this flag.
     */
    private boolean domainAdminRole;
    /**
     * Set from is_admin. A row with is_admin and is_service both true, and with a subscription_id
     * equal to the requested ssub id, makes its user a service administrator.
     */
    private boolean adminRole;
    private boolean serviceRole;
    private boolean entitlementAdminRole;
    private boolean serviceEntitlementAdminRole;
    /**
     * A typed id such as "ssub:<subscription id>", compared as a whole string, prefix included,
     * with the toString of the subscription Id.
     */
    private String subscriptionId;
    private String entitlementId;
    private String cloudCreditServiceInstanceId;
    private String cimInstanceId;

    /**
     * The arguments follow the column order of the cache role query; swapping two booleans would
     * swap their flags without any error, since the compiler cannot tell them apart.
     */
    public IdmRole(String roleName, boolean domainAdminRole, boolean adminRole, boolean serviceRole,
                   boolean entitlementAdminRole, boolean serviceEntitlementAdminRole, String subscriptionId,
                   String entitlementId, String cloudCreditServiceInstanceId, String cimInstanceId) {
        this.roleName = roleName;
        this.domainAdminRole = domainAdminRole;
        this.adminRole = adminRole;
        this.serviceRole = serviceRole;
        this.entitlementAdminRole = entitlementAdminRole;
        this.serviceEntitlementAdminRole = serviceEntitlementAdminRole;
        this.subscriptionId = subscriptionId;
        this.entitlementId = entitlementId;
        this.cloudCreditServiceInstanceId = cloudCreditServiceInstanceId;
        this.cimInstanceId = cimInstanceId;
    }

    public boolean isDomainAdminRole() {
        return domainAdminRole;
    }

    public boolean isAdminRole() {
        return adminRole;
    }

    public boolean isServiceRole() {
        return serviceRole;
    }

    public boolean isEntitlementAdminRole() {
        return entitlementAdminRole;
    }

    public boolean isServiceEntitlementAdminRole() {
        return serviceEntitlementAdminRole;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getEntitlementId() {
        return entitlementId;
    }

    public String getCloudCreditServiceInstanceId() {
        return cloudCreditServiceInstanceId;
    }

    public String getCimInstanceId() {
        return cimInstanceId;
    }

    @Override
    public String toString() {
        return roleName + "[domainAdmin=" + domainAdminRole + ", admin=" + adminRole + ", service=" + serviceRole +
            ", entitlementAdmin=" + entitlementAdminRole + ", serviceEntitlementAdmin=" + serviceEntitlementAdminRole +
            ", subscription=" + subscriptionId + ", entitlement=" + entitlementId +
            ", cloudCreditServiceInstance=" + cloudCreditServiceInstanceId + ", cimInstance=" + cimInstanceId + "]";
    }
}
