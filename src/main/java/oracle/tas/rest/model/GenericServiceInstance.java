/*
 * Holds one service instance as a mutable bean of nullable fields that are filled through setters
 * and read through getters. Three ids of rising specificity feed getId: the subscription id, the
 * service instance id and the credit service instance id. getId passes them to the static buildId,
 * which picks one prefixed key. The category field decides whether the service instance id takes
 * part, and only CLOUD_CREDIT lets it through. The two effective-date methods fall back to a
 * Communication's dates one date at a time, so a caller needs a Communication at hand for any
 * instance whose own dates may be unset.
 */
package oracle.tas.rest.model;

import java.util.Date;
import oracle.tas.rest.model.Subscription.ServiceInstanceType;
import oracle.tas.rest.model.Subscription.SubscriptionCategory;
import oracle.tas.rest.model.Subscription.SubscriptionType;

/**
 * A service instance a message concerns, whatever its kind: subscription (unmetered) or credit entitlement / credit service instance (metered), with the target's dates.
 */
public class GenericServiceInstance {
    /**
     * Least specific id; buildId uses it only when the credit service instance id is null and no
     * qualifying service instance id is passed.
     */
    private String subscriptionId;
    private String serviceInstanceId;
    /**
     * Takes precedence over both other ids in getId whenever it is non-null, whatever the
     * category.
     */
    private String creditServiceInstanceId;
    private String targetId;
    private String componentId;
    private Account account;
    private String csiNumber;
    private DataCenter dataCenter;
    private IdentityDomain identityDomain;
    /**
     * Compared by identity against CLOUD_CREDIT in getId; null or any other category keeps
     * serviceInstanceId out of the id.
     */
    private SubscriptionCategory serviceInstanceCategory;
    private String serviceInstanceName;
    private ServiceInstanceType serviceInstanceType;
    private String serviceType;
    private String serviceTypeDisplayName;
    private SubscriptionType subscriptionType;
    private String creditEntitlementDisplayName;
    private String creditEntitlementServiceType;
    /**
     * When null, getEffectiveStartDate returns the communication's start date instead.
     */
    private Date startDate;
    /**
     * Follows the same fallback rule as startDate but separately from it, so one effective date
     * can come from here and the other from the communication.
     */
    private Date endDate;

    public GenericServiceInstance() {
    }

    public void setSubscriptionId(String v) {
        this.subscriptionId = v;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setServiceInstanceId(String v) {
        this.serviceInstanceId = v;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    public void setCreditServiceInstanceId(String v) {
        this.creditServiceInstanceId = v;
    }

    public String getCreditServiceInstanceId() {
        return creditServiceInstanceId;
    }

    public void setTargetId(String v) {
        this.targetId = v;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setComponentId(String v) {
        this.componentId = v;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setAccount(Account v) {
        this.account = v;
    }

    public Account getAccount() {
        return account;
    }

    public void setCsiNumber(String v) {
        this.csiNumber = v;
    }

    public String getCsiNumber() {
        return csiNumber;
    }

    public void setDataCenter(DataCenter v) {
        this.dataCenter = v;
    }

    public DataCenter getDataCenter() {
        return dataCenter;
    }

    public void setIdentityDomain(IdentityDomain v) {
        this.identityDomain = v;
    }

    public IdentityDomain getIdentityDomain() {
        return identityDomain;
    }

    public void setServiceInstanceCategory(SubscriptionCategory v) {
        this.serviceInstanceCategory = v;
    }

    public SubscriptionCategory getServiceInstanceCategory() {
        return serviceInstanceCategory;
    }

    public void setServiceInstanceName(String v) {
        this.serviceInstanceName = v;
    }

    public String getServiceInstanceName() {
        return serviceInstanceName;
    }

    public void setServiceInstanceType(ServiceInstanceType v) {
        this.serviceInstanceType = v;
    }

    public ServiceInstanceType getServiceInstanceType() {
        return serviceInstanceType;
    }

    public void setServiceType(String v) {
        this.serviceType = v;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceTypeDisplayName(String v) {
        this.serviceTypeDisplayName = v;
    }

    public String getServiceTypeDisplayName() {
        return serviceTypeDisplayName;
    }

    public void setSubscriptionType(SubscriptionType v) {
        this.subscriptionType = v;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setCreditEntitlementDisplayName(String v) {
        this.creditEntitlementDisplayName = v;
    }

    public String getCreditEntitlementDisplayName() {
        return creditEntitlementDisplayName;
    }

    public void setCreditEntitlementServiceType(String v) {
        this.creditEntitlementServiceType = v;
    }

    public String getCreditEntitlementServiceType() {
        return creditEntitlementServiceType;
    }

    public void setStartDate(Date v) {
        this.startDate = v;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setEndDate(Date v) {
        this.endDate = v;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * "csi:" plus the credit service instance id when there is one, else "cesi:" plus the service
     * instance id of a CLOUD_CREDIT (metered) instance, else "sub:" plus the subscription id.
     */
    public String getId() {
        // Example: subscriptionId "S1", serviceInstanceId "I1", a null creditServiceInstanceId and
        // category CLOUD_CREDIT give "cesi:I1"; the same fields with any other category give
        // "sub:S1".
        return buildId(subscriptionId, serviceInstanceCategory == SubscriptionCategory.CLOUD_CREDIT ? serviceInstanceId : null,
                creditServiceInstanceId);
    }

    /**
     * The prefixed id of the most specific of the three ids given: csi, then cesi, then sub; null
     * when all are null.
     */
    static String buildId(String subscriptionId, String cesiId, String csiId) {
        // Checked first, so a set credit service instance id wins even when both other ids are
        // also set.
        if (csiId != null) {
            return "csi:" + csiId;
        }
        if (cesiId != null) {
            return "cesi:" + cesiId;
        }
        // Reached only when both more specific ids are null; without the null check, string
        // concatenation would yield "sub:null" instead of null.
        return subscriptionId == null ? null : "sub:" + subscriptionId;
    }

    /**
     * The target's own start date, or the communication's when the target has none.
     */
    public Date getEffectiveStartDate(Communication communication) {
        // The communication is dereferenced only when startDate is null, so a null communication
        // passes unnoticed while the instance has its own start date.
        return startDate != null ? startDate : communication.getStartDate();
    }

    /**
     * The target's own end date, or the communication's when the target has none.
     */
    public Date getEffectiveEndDate(Communication communication) {
        // Decided separately from getEffectiveStartDate: an instance with only startDate set still
        // takes its end date from the communication.
        return endDate != null ? endDate : communication.getEndDate();
    }
}
