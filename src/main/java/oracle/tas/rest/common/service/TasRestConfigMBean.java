/*
 * Declares the configuration attributes of a management bean as getter and setter pairs, getX or
 * isX together with setX, following the JMX attribute naming pattern, and nests the three
 * validator classes those attributes point to. Each getter carries the annotations for its
 * attribute: a description, usually a typed default value, often @Internal, and for many numeric
 * attributes a @MethodValidator naming one of the nested classes. The validators share one
 * contract: validate returns null to accept a value and returns, rather than throws, an
 * InvalidAttributeValueException to refuse it. Many numeric attributes come in per-resource
 * triples of default, min and max limit. The rest cover attachments, authentication tokens, URL
 * templates with braced placeholders, background task timing, caches, regular expressions and
 * comma-separated lists.
 */
package oracle.tas.rest.common.service;

import javax.management.InvalidAttributeValueException;

import oracle.cloud.mbean.annotation.BooleanDefaultValue;
import oracle.cloud.mbean.annotation.Description;
import oracle.cloud.mbean.annotation.IntDefaultValue;
import oracle.cloud.mbean.annotation.Internal;
import oracle.cloud.mbean.annotation.LongDefaultValue;
import oracle.cloud.mbean.annotation.MethodValidator;
import oracle.cloud.mbean.annotation.Name;
import oracle.cloud.mbean.annotation.StringDefaultValue;
import oracle.cloud.mbean.constraint.CustomPropertyValidator;

/**
 * Throughout this interface the annotations sit on the getter alone and the setter is left bare. A
 * new attribute therefore needs both halves of the pair, with matching name and type, and its
 * description, default and validator placed on the getter. Boolean attributes use the is prefix
 * for the getter and carry no validator.
 */
@Name("TasRestConfigMBean")
@Description("Configuration of tas-rest api properties.")
public interface TasRestConfigMBean {

    /**
     * Opens the first default/min/max limit triple, with the common values 25, 1 and 50.
     * PositiveLongValidator checks each of the three on its own and refuses only zero and
     * negatives. Nothing shown compares the three with one another, so a combination such as min
     * 30 with default 25 passes here. Keeping min ≤ default ≤ max is left to whoever sets the
     * values.
     */
    @Description("Sdi requests resource default limit")
    @LongDefaultValue(25)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getSdiRequestsDefaultLimit();

    /**
     * The setter declares InvalidAttributeValueException, the same type the nested validators
     * return for a value they refuse.
     */
    void setSdiRequestsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @Description("Sdi requests resource min limit")
    @LongDefaultValue(1)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getSdiRequestsMinLimit();

    void setSdiRequestsMinLimit(long limit) throws InvalidAttributeValueException;

    @Description("Sdi requests resource max limit")
    @LongDefaultValue(50)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getSdiRequestsMaxLimit();

    void setSdiRequestsMaxLimit(long limit) throws InvalidAttributeValueException;

    /**
     * Same 25/1/50 shape as the Sdi triple above. Copying a triple for a new resource means
     * repeating all four annotations on each of the three getters, because nothing here shares
     * them between attributes.
     */
    @Description("Service component settings resource default limit")
    @LongDefaultValue(25)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceComponentSettingsDefaultLimit();

    void setServiceComponentSettingsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @Description("Service component settings resource min limit")
    @LongDefaultValue(1)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceComponentSettingsMinLimit();

    void setServiceComponentSettingsMinLimit(long limit) throws InvalidAttributeValueException;

    @Description("Service component settings resource max limit")
    @LongDefaultValue(50)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceComponentSettingsMaxLimit();

    void setServiceComponentSettingsMaxLimit(long limit) throws InvalidAttributeValueException;

    @Description("Custom attributes resource default limit")
    @LongDefaultValue(25)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomAttributesDefaultLimit();

    void setCustomAttributesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @Description("Custom attributes resource min limit")
    @LongDefaultValue(1)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomAttributesMinLimit();

    void setCustomAttributesMinLimit(long limit) throws InvalidAttributeValueException;

    /**
     * This max of 250 is ten times the default of 25, where most triples stop at twice the default
     * (50 against 25).
     */
    @Description("Custom attributes resource max limit")
    @LongDefaultValue(250)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomAttributesMaxLimit();

    void setCustomAttributesMaxLimit(long limit) throws InvalidAttributeValueException;

    @Description("Data center sites resource default limit")
    @LongDefaultValue(25)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterSitesDefaultLimit();

    void setDataCenterSitesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @Description("Data center sites resource min limit")
    @LongDefaultValue(1)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterSitesMinLimit();

    void setDataCenterSitesMinLimit(long limit) throws InvalidAttributeValueException;

    /**
     * Like the custom attributes triple, this one uses 250 as its max while keeping the usual
     * default of 25 and min of 1.
     */
    @Description("Data center sites resource max limit")
    @LongDefaultValue(250)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterSitesMaxLimit();

    void setDataCenterSitesMaxLimit(long limit) throws InvalidAttributeValueException;

    @Description("Service options resource default limit")
    @LongDefaultValue(25)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceOptionsDefaultLimit();

    void setServiceOptionsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @Description("Service options resource min limit")
    @LongDefaultValue(1)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceOptionsMinLimit();

    void setServiceOptionsMinLimit(long limit) throws InvalidAttributeValueException;

    @Description("Service options resource max limit")
    @LongDefaultValue(50)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceOptionsMaxLimit();

    void setServiceOptionsMaxLimit(long limit) throws InvalidAttributeValueException;

    @Description("Credit service instances resource default limit")
    @LongDefaultValue(25)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditServiceInstancesDefaultLimit();

    void setCreditServiceInstancesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @Description("Credit service instances resource min limit")
    @LongDefaultValue(1)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditServiceInstancesMinLimit();

    void setCreditServiceInstancesMinLimit(long limit) throws InvalidAttributeValueException;

    @Description("Credit service instances resource max limit")
    @LongDefaultValue(50)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditServiceInstancesMaxLimit();
    
    void setCreditServiceInstancesMaxLimit(long limit) throws InvalidAttributeValueException;

    /**
     * A single positive cap rather than a triple. Because PositiveLongValidator refuses 0 and
     * negatives, this attribute cannot be set to zero to turn aggregation off; the smallest value
     * it accepts is 1.
     */
    @Description("Max aggregation range that can be requested at once, for example, if aggregating hourly metrics into daily data, a limit of 50 means that if there are more than 50 days to aggregate the aggregation will not take place")
    @LongDefaultValue(50)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAggregationRangesLimit();
    
    void setAggregationRangesLimit(long limit) throws InvalidAttributeValueException;

    /**
     * The default of 5000 is in the unit the description names. The positive validator means a cap
     * of 0 cannot be configured, so at least one unit is always allowed.
     */
    @Description("Attachment Document Max Size in Kb")
    @LongDefaultValue(5000)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAttachmentDocumentMaxSizeInKb();

    void setAttachmentDocumentMaxSizeInKb(long attachmentDocumentMaxSizeInKb) throws InvalidAttributeValueException;

    /**
     * The doubled backslash in the Java literal leaves a single backslash in the pattern, so \.
     * matches a literal dot rather than any character. No validator is named, so a malformed
     * pattern is not refused by anything in this interface.
     */
    @Description("Attachment Document allowed content type regex")
    @StringDefaultValue(value = "(application/json|application/xml|application/pdf|application/msword|application/vnd\\.openxmlformats-officedocument\\.wordprocessingml\\.document)", version = 1)
    @Internal
    String getAttachmentDocumentContentTypeAllowedRegExp();

    void setAttachmentDocumentContentTypeAllowedRegExp(String attachmentDocumentContentTypeAllowedRegExp) throws InvalidAttributeValueException;

    /**
     * The age limit is 5000 days by default, far longer than the 84-month maximum retention
     * further down. The two attributes are independent, and nothing here relates one to the other.
     */
    @Description("Delete attachments based on their modofied on dates when they reach this age in days")
    @LongDefaultValue(5000)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAttachmentCleanUpModifiedOnInDays();

    void setAttachmentCleanUpModifiedOnInDays(long attachmentCleanUpModifiedOnInDays) throws InvalidAttributeValueException;

    /**
     * These are int attributes, so they use PositiveIntegerValidator. With the defaults, 6 months
     * is the fallback retention and 84 months, which is 7 years, is the ceiling. Nothing here
     * refuses a default above the max.
     */
    @Description("default retention period for attachments that did not specify a retention period")
    @IntDefaultValue(6)
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getAttachmentRetentionEndDateDefaultPeriodInMonth();

    void setAttachmentRetentionEndDateDefaultPeriodInMonth(int attachmentRetentionEndDateDefaultPeriodInMonth) throws InvalidAttributeValueException;

    @Description("maximum retention period for all attachment")
    @IntDefaultValue(84)
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getAttachmentRetentionEndDateMaxPeriodInMonth();

    void setAttachmentRetentionEndDateMaxPeriodInMonth(int attachmentRetentionEndDateMaxPeriodInMonth) throws InvalidAttributeValueException;


    /**
     * The grace period is a long while its two neighbours are ints. The validator follows the
     * getter's type accordingly: PositiveLongValidator here, PositiveIntegerValidator for the two
     * int attributes above.
     */
    @Description("grace period for attachment RetentionEndDate")
    @LongDefaultValue(value = 1, version = 1)
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAttachmentRetentionEndDateGracePeriodInMonth();

    void setAttachmentRetentionEndDateGracePeriodInMonth(long attachmentRetentionEndDateGracePeriodInMonth) throws InvalidAttributeValueException;

    @Description("Enable attachment cleanup Background Task")
    @BooleanDefaultValue(true)
    @Internal
    boolean isAttachmentCleanupBackgroundTaskEnabled();

    void setAttachmentCleanupBackgroundTaskEnabled(boolean enable) throws InvalidAttributeValueException;

    /**
     * Under the defaults, reuse ends at 30 days and validity at 90. By the two descriptions, a
     * token can therefore stop being handed out again after day 30 while staying usable for
     * another 60 days. Setting reuse above validity is not refused here.
     */
    @LongDefaultValue(30)
    @Description("Authentication token reuse time period in days, after that period new token will be generated")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAuthenticationTokenReuseTimePeriodInDays();
    
    void setAuthenticationTokenReuseTimePeriodInDays(long authenticationTokenReuseTimePeriodInDays) throws InvalidAttributeValueException;

    /**
     * Validity is checked only for being positive. A value of 1 day is accepted even though it is
     * shorter than the 30-day reuse period above.
     */
    @LongDefaultValue(90)
    @Description("Authentication token validity time period in days, after that period the token may be removed")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAuthenticationTokenValidityTimePeriodInDays();
    
    void setAuthenticationTokenValidityTimePeriodInDays(long authenticationTokenValidityTimePeriod) throws InvalidAttributeValueException;

    @StringDefaultValue("https://myaccount.cloud.oracle.com/mycloud/faces/unsubscribe.jspx?authtoken={authToken}")
    @Description("Update communication preferences URL template. Use {authToken} for authentification token replacement")
    String getUnprotectedCloudHomeUrlTemplate();
    
    void setUnprotectedCloudHomeUrlTemplate(String unprotectedCloudHomeUrlTemplate) throws InvalidAttributeValueException;

    /**
     * The authentication tokens triple uses the common 25/1/50 values. Here the setter parameters
     * are named after the attribute, where elsewhere they are called limit, minLimit or maxLimit.
     */
    @LongDefaultValue(25)
    @Description("Authentication tokens resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAuthenticationTokensDefaultLimit();
    
    void setAuthenticationTokensDefaultLimit(long authenticationTokensDefaultLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("Authentication tokens resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAuthenticationTokensMinLimit();
    
    void setAuthenticationTokensMinLimit(long authenticationTokensMinLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Authentication tokens resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAuthenticationTokensMaxLimit();
    
    void setAuthenticationTokensMaxLimit(long authenticationTokensMaxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Customer zones resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerZonesDefaultLimit();
    
    void setCustomerZonesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Customer zones resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerZonesMinLimit();
    
    void setCustomerZonesMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Customer zones resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerZonesMaxLimit();
    
    void setCustomerZonesMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(25)
    @Description("Association requests resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAssociationRequestsDefaultLimit();
    
    void setAssociationRequestsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Association requests resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAssociationRequestsMinLimit();
    
    void setAssociationRequestsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Association requests resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAssociationRequestsMaxLimit();
    
    void setAssociationRequestsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(25)
    @Description("Permission grants resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPermissionGrantsDefaultLimit();
    
    void setPermissionGrantsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Permission grants resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPermissionGrantsMinLimit();
    
    void setPermissionGrantsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Permission grants resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPermissionGrantsMaxLimit();
    
    void setPermissionGrantsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
 
    @LongDefaultValue(25)
    @Description("Approver permission requests resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getApproverPermissionRequestsDefaultLimit();
    
    void setApproverPermissionRequestsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Approver permission requests resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getApproverPermissionRequestsMinLimit();
    
    void setApproverPermissionRequestsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Approver permission requests resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getApproverPermissionRequestsMaxLimit();
    
    void setApproverPermissionRequestsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Requester permission requests resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getRequesterPermissionRequestsDefaultLimit();
    
    void setRequesterPermissionRequestsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Requester permission requests resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getRequesterPermissionRequestsMinLimit();
    
    void setRequesterPermissionRequestsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Requester permission requests resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getRequesterPermissionRequestsMaxLimit();
    
    void setRequesterPermissionRequestsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Permissions resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPermissionsDefaultLimit();
    
    void setPermissionsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Permissions resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPermissionsMinLimit();
    
    void setPermissionsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Permissions resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPermissionsMaxLimit();
    
    void setPermissionsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(25)
    @Description("Admins resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAdminsDefaultLimit();
    
    void setAdminsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Admins resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAdminsMinLimit();
    
    void setAdminsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Admins resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAdminsMaxLimit();
    
    void setAdminsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

 
    /**
     * The identity domains triple is larger than the usual one: its default of 50 and max of 100
     * are each double the common 25 and 50.
     */
    @LongDefaultValue(50)
    @Description("IdentityDomains resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getIdentityDomainsDefaultLimit();
    
    void setIdentityDomainsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("IdentityDomains resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getIdentityDomainsMinLimit();
    
    void setIdentityDomainsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(100)
    @Description("IdentityDomains resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getIdentityDomainsMaxLimit();
    
    void setIdentityDomainsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    /**
     * This and the following triples return to the standard 25/1/50 shape. Only the resource name
     * in each description and method name changes between them.
     */
    @LongDefaultValue(25)
    @Description("App credentials resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAppCredentialsDefaultLimit();
    
    void setAppCredentialsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("App credentials resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAppCredentialsMinLimit();
    
    void setAppCredentialsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("App credentials resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAppCredentialsMaxLimit();
    
    void setAppCredentialsMaxLimit(long maxLimit) throws InvalidAttributeValueException;


    @LongDefaultValue(25)
    @Description("Applications resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getApplicationsDefaultLimit();
    
    void setApplicationsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Applications resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getApplicationsMinLimit();
    
    void setApplicationsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Applications resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getApplicationsMaxLimit();
    
    void setApplicationsMaxLimit(long maxLimit) throws InvalidAttributeValueException;


    @LongDefaultValue(25)
    @Description("Credit accounts resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditAccountsDefaultLimit();
    
    void setCreditAccountsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Credit accounts resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditAccountsMinLimit();
    
    void setCreditAccountsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Credit accounts resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditAccountsMaxLimit();
    
    void setCreditAccountsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Credit entitlements resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditEntitlementsDefaultLimit();
    
    void setCreditEntitlementsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Credit entitlements resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditEntitlementsMinLimit();
    
    void setCreditEntitlementsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Credit entitlements resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditEntitlementsMaxLimit();
    
    void setCreditEntitlementsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Credit entitlement service instances resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditEntitlementServiceInstancesDefaultLimit();
    
    void setCreditEntitlementServiceInstancesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Credit entitlement service instances resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditEntitlementServiceInstancesMinLimit();
    
    void setCreditEntitlementServiceInstancesMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Credit entitlement service instances resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCreditEntitlementServiceInstancesMaxLimit();
    
    void setCreditEntitlementServiceInstancesMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Countries resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCountriesDefaultLimit();
    
    void setCountriesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Countries resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCountriesMinLimit();
    
    void setCountriesMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Countries resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCountriesMaxLimit();
    
    void setCountriesMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Notifications resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getNotificationsDefaultLimit();
    
    void setNotificationsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Notifications resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getNotificationsMinLimit();
    
    void setNotificationsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Notifications resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getNotificationsMaxLimit();
    
    void setNotificationsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Orders resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getOrdersDefaultLimit();
    
    void setOrdersDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Orders resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getOrdersMinLimit();
    
    void setOrdersMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Orders resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getOrdersMaxLimit();
    
    void setOrdersMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Services resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServicesDefaultLimit();
    
    void setServicesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Services resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServicesMinLimit();
    
    void setServicesMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Services resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServicesMaxLimit();
    
    void setServicesMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Subscriptions resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getSubscriptionsDefaultLimit();
    
    void setSubscriptionsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Subscriptions resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getSubscriptionsMinLimit();
    
    void setSubscriptionsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Subscriptions resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getSubscriptionsMaxLimit();
    
    void setSubscriptionsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    /**
     * The metrics triple is ten times the standard one: a default of 250 and a max of 500, with
     * the min still 1.
     */
    @LongDefaultValue(250)
    @Description("Metrics resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getMetricsDefaultLimit();
    
    void setMetricsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Metrics resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getMetricsMinLimit();
    
    void setMetricsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(500)
    @Description("Metrics resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getMetricsMaxLimit();
    
    void setMetricsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * Service registrations use a default of 100 and a max of 150, so the default already sits two
     * thirds of the way to the cap.
     */
    @LongDefaultValue(100)
    @Description("ServiceRegistrations resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceRegistrationsDefaultLimit();
    
    void setServiceRegistrationsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("ServiceRegistrations resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceRegistrationsMinLimit();
    
    void setServiceRegistrationsMinLimit(long minLimit) throws InvalidAttributeValueException;

    /**
     * The max for this family comes before its default and min in the declaration order.
     * Declaration order does not affect which attribute a getter and setter pair forms.
     */
    @LongDefaultValue(150)
    @Description("ServiceRegistrations resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getGlobalServiceRegistrationsMaxLimit();
    
    void setGlobalServiceRegistrationsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * The global service registrations triple mirrors the plain one above: 100, 1 and 150.
     */
    @LongDefaultValue(100)
    @Description("GlobalServiceRegistrations resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getGlobalServiceRegistrationsDefaultLimit();
    
    void setGlobalServiceRegistrationsDefaultLimit(long limit) throws InvalidAttributeValueException;
    @LongDefaultValue(1)
    @Description("GlobalServiceRegistrations resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getGlobalServiceRegistrationsMinLimit();
    
    void setGlobalServiceRegistrationsMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    /**
     * Holds three comma-separated names as one plain string. No validator is named for it, so a
     * value with empty entries or stray spaces is not refused by anything in this interface.
     */
    @StringDefaultValue("DEDICATED_COMPUTE_CAPACITY,raw_compute_enabled,IAASMB_TRIAL_OPTION")
    @Description("Default comma separated list of related subscription's CustomAttribute Names returned for GlobalServiceRegistration.")
    @Internal
    String getGlobalServiceRegistrationCustomAttributeInclusionList();

    void setGlobalServiceRegistrationCustomAttributeInclusionList(String value) throws InvalidAttributeValueException;

    /**
     * The version element on this default, as on several others, is only passed to the annotation.
     * Nothing shown reads it.
     */
    @StringDefaultValue(value = "SERVICE_INSTANCE_SUBSCRIPTION,CREDIT_ENTITLEMENT_SERVICE_INSTANCE,CREDIT_SERVICE_INSTANCE", version = 1)
    @Description("Default comma separated list of GlobalServiceRegistrations categories that API will return.")
    @Internal
    String getGlobalServiceRegistrationDefaultCategoryList();

    void setGlobalServiceRegistrationDefaultCategoryList(String value) throws InvalidAttributeValueException;
       
    /**
     * A single comma-separated string of service types. Any entry that is added or removed changes
     * which types the description's UNKNOWN status applies to.
     */
    @StringDefaultValue("BMI,CILEGACY,CLT,CRM,Commerce,HCM,INVCI,OSM,OTMGTM,PRIMAVERA,RNOW,SKIRELEGACY,TBE,TLE,VITRUELEGACY,ERP,TEE")
    @Description("Default comma separated list of service types to which EffectiveRoleStatus set to UNKNOWN.")
    @Internal
    String getGlobalServiceRegistrationUNKNOWNRoleStatusServiceTypeList();
    
    void setGlobalServiceRegistrationUNKNOWNRoleStatusServiceTypeList(String value) throws InvalidAttributeValueException;    

    @LongDefaultValue(150)
    @Description("GlobalServiceRegistrations resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceRegistrationsMaxLimit();
    
    void setServiceRegistrationsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * The console registrations triple repeats the 100/1/150 values of the registration triples
     * above.
     */
    @LongDefaultValue(100)
    @Description("ConsoleRegistrations resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getConsoleRegistrationsDefaultLimit();
    
    void setConsoleRegistrationsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("ConsoleRegistrations resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getConsoleRegistrationsMinLimit();
    
    void setConsoleRegistrationsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(150)
    @Description("ConsoleRegistrations resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getConsoleRegistrationsMaxLimit();
    
    void setConsoleRegistrationsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * This and the next two are int attributes, each checked by PositiveIntegerValidator. The
     * refusal message it returns still speaks of a long value.
     */
    @IntDefaultValue(100)
    @Description("Max Identity Validations")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getIdentityValidationsMax();
    
    void setIdentityValidationsMax(int max) throws InvalidAttributeValueException;

    /**
     * The default of 168 hours is 7 days. Only values of 1 or more are accepted.
     */
    @IntDefaultValue(168)
    @Description("Identity Validation Retention In Hours")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getSmsVerificationCodeExpiryInHours();
    
    void setSmsVerificationCodeExpiryInHours(int inHours) throws InvalidAttributeValueException;

    /**
     * A length of 6 is the default. PositiveIntegerValidator rules out 0 but sets no upper bound.
     */
    @IntDefaultValue(6)
    @Description("SMS Verification Code Length")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getSmsVerificationCodeLength();
    
    void setSmsVerificationCodeLength(int length) throws InvalidAttributeValueException;
    
 
    /**
     * Both instant coupon switches default to false, so neither kind of send is enabled until
     * someone sets it.
     */
    @BooleanDefaultValue(false)
    @Description("Send Email for Instant Coupon")
    @Internal
    boolean isSendEmailForInstantCoupon();
    
    void setSendEmailForInstantCoupon(boolean decision) throws InvalidAttributeValueException;
    
    @BooleanDefaultValue(false)
    @Description("Send SMS for Instant Coupon")
    @Internal
    boolean isSendSmsForInstantCoupon();
    
    void setSendSmsForInstantCoupon(boolean decision) throws InvalidAttributeValueException;

    /**
     * This and the non-standard switch below default to true, so strict validation applies to both
     * kinds of query parameter unless it is turned off.
     */
    @BooleanDefaultValue(true)
    @Description("Strict standard query parameter validation")
    @Internal
    boolean isStrictStandardQueryParamsValidation();
    
    void setStrictStandardQueryParamsValidation(boolean decision) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Strict non-standard query parameter validation")
    @Internal
    boolean isStrictNonStandardQueryParamsValidation();
    
    void setStrictNonStandardQueryParamsValidation(boolean decision) throws InvalidAttributeValueException;
    
    /**
     * Defaults to true. Like the other booleans it accepts either value without validation.
     */
    @BooleanDefaultValue(true)
    @Description("Enable paid order creation through the TAS-REST API")
    @Internal
    boolean isPaidOrderCreationEnable();
    
    void setPaidOrderCreationEnable(boolean decision) throws InvalidAttributeValueException;
    
    /**
     * The time zones triple uses 100, 1 and 150, matching the registration triples rather than the
     * common 25/1/50.
     */
    @LongDefaultValue(100)
    @Description("TimeZones resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getTimeZonesDefaultLimit();
    
    void setTimeZonesDefaultLimit(long limit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("TimeZones resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getTimeZonesMinLimit();
    
    void setTimeZonesMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(150)
    @Description("TimeZones resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getTimeZonesMaxLimit();
    
    void setTimeZonesMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * A lone max with a default of 3. There is no default or min companion, and a value of 0 is
     * refused.
     */
    @LongDefaultValue(3)
    @Description("Associated subscriptions within a subscription max")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getAssociatedSubscriptionsMaxLimit();
    
    void setAssociatedSubscriptionsMaxLimit(long limit) throws InvalidAttributeValueException;
    
    /**
     * An int checked by PositiveIntegerValidator, so a prefetch size of 0 or less is refused while
     * 50 is the default.
     */
    @IntDefaultValue(50)
    @Description("JDBC row pre-fetch size")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getRowPreFetchSize();
    
    void setRowPreFetchSize(int fetchSize) throws InvalidAttributeValueException;
   
    /**
     * This is the one attribute checked by LongArrayValidator. The default "250,3000" splits into
     * two entries that both parse, so it passes. Those two delays add up to 3250 ms, under the
     * 4000 ms default of the total retry time below.
     */
    @StringDefaultValue("250,3000")
    @Description("Retry delay in milliseconds for each attempt")
    @Internal
    @MethodValidator(LongArrayValidator.class)
    String getRetryDelaysInMilliSec();

    void setRetryDelaysInMilliSec(String value) throws InvalidAttributeValueException;   
 
    /**
     * Defaults to false. The description ties it to how console registrations are listed.
     */
    @BooleanDefaultValue(false)
    @Description("Use ConsoleURLTemplates to list consoleRegistrations")
    @Internal
    boolean isUseConsoleURLTemplates();
    
    void setUseConsoleURLTemplates(boolean useConsoleURLTemplate) throws InvalidAttributeValueException;
    
    /**
     * The setter parameter is named valueInSec, while the getter and description speak of
     * milliseconds; the default is 4000.
     */
    @LongDefaultValue(4000)
    @Description("Total retry time in milliseconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getTotalRetryTimeInMilliSec();

    void setTotalRetryTimeInMilliSec(long valueInSec) throws InvalidAttributeValueException;    

    @LongDefaultValue(3600000)
    @Description("ResourceBundle Expire time in milliseconds")
    @Internal
    long getBundleExpireTimeInMilliSec();
    
    void setBundleExpireTimeInMilliSec(long time) throws InvalidAttributeValueException;
    
    /**
     * Annotation values must be constant expressions, so 60 * 24 * 7 is folded at compile time to
     * 10080 minutes, which is one week. There is no validator on this one either.
     */
    @LongDefaultValue(60 * 24 * 7)
    @Description("ResourceBundle Expire time in mins")
    @Internal
    long getBundleExpireTimeInMins();
    
    void setBundleExpireTimeInMins(long time) throws InvalidAttributeValueException;
    
    @BooleanDefaultValue(true)
    @Description("Return localized string in certain resources")
    @Internal
    boolean isLocalizationEnabled();
    
    void setLocalizationEnabled(boolean useLocalString) throws InvalidAttributeValueException;

    @StringDefaultValue("https://myaccount.cloud.oracle.com")
    @Description("MyAccountBaseURL")
    String getMyAccountBaseURL();
    void setMyAccountBaseURL(String myAccountBaseURL) throws InvalidAttributeValueException;

    /**
     * This and the service admin URL below share the same default path. They are separate
     * attributes, so changing one leaves the other unchanged.
     */
    @StringDefaultValue("/mycloud/faces/accountAdminPermissions.jspx")
    @Description("Account admin permission relative url used in account admin permission email flows")
    String getAccountAdminPermissionRelativeURL();
    void setAccountAdminPermissionRelativeURL(String relativeURL) throws InvalidAttributeValueException;
    
    @StringDefaultValue("/mycloud/faces/accountAdminPermissions.jspx")
    @Description("Service admin permission relative url used in service admin permission email flows")
    String getServiceAdminPermissionRelativeURL();
    void setServiceAdminPermissionRelativeURL(String relativeURL) throws InvalidAttributeValueException;
    
    //Global MyServices URL
    @StringDefaultValue("https://myservices.oraclecloud.com")
    @Description("GlobalMyServicesBaseURL")
    @Internal
    String getGlobalMyServicesBaseURL();
    /**
     * A comment line sits between this pair and the previous one and belongs to this base URL
     * group. The setter parameter name myServicesBaseURL drops the Global prefix.
     */
    void setGlobalMyServicesBaseURL(String myServicesBaseURL) throws InvalidAttributeValueException;

    @StringDefaultValue("/mycloud/faces/gDashboard.jspx")
    @Description("GlobalMyServicesHomeRelativeURLTemplate ")
    @Internal
    String getGlobalMyServicesHomeRelativeURLTemplate();
    void setGlobalMyServicesHomeRelativeURLTemplate(String relativeURL) throws InvalidAttributeValueException;
    
    /**
     * It has no default-value annotation, unlike its neighbours in the same group.
     */
    @Description("GlobalMyServicesNotificationsRelativeURLTemplate ")
    @Internal
    String getGlobalMyServicesNotificationsRelativeURLTemplate();
    void setGlobalMyServicesNotificationsRelativeURLTemplate(String relativeURL) throws InvalidAttributeValueException;

    /**
     * This and the following templates are all relative paths with no validator. The two below
     * embed braced placeholders that must be kept in any replacement value.
     */
    @StringDefaultValue("/mycloud/faces/security.jspx")
    @Description("GlobalMyServicesUserManagementRelativeURLTemplate")
    @Internal
    String getGlobalMyServicesUserManagementRelativeURLTemplate();
    void setGlobalMyServicesUserManagementRelativeURLTemplate(String relativeURL) throws InvalidAttributeValueException;

    /**
     * The {serviceType} placeholder sits in the query string, so an override has to keep both the
     * question mark and the placeholder.
     */
    @StringDefaultValue("/mycloud/faces/gServiceDetail.jspx?serviceType={serviceType}")
    @Description("GlobalMyServicesServiceDetailsRelativeURLTemplate ")
    @Internal
    String getGlobalMyServicesServiceDetailsRelativeURLTemplate();
    void setGlobalMyServicesServiceDetailsRelativeURLTemplate(String relativeURL) throws InvalidAttributeValueException;

    /**
     * Here the {identityDomainName} placeholder sits in a path segment rather than in a query
     * parameter.
     */
    @StringDefaultValue("/mycloud/{identityDomainName}/faces/cloudHome.jspx")
    @Description("GlobalMyServicesCloudHomeRelativeURLTemplate ")
    @Internal
    String getGlobalMyServicesCloudHomeRelativeURLTemplate();
    void setGlobalMyServicesCloudHomeRelativeURLTemplate(String relativeURL) throws InvalidAttributeValueException;
    
    /**
     * The three console templates here, compute, DBaaS and JaaS, each default to a full absolute
     * URL, unlike the relative templates above.
     */
    @StringDefaultValue("https://computeui.oraclecloud.com/mycompute/faces/computeDetail.jspx")    
    @Description("ComputeConsoleURLTemplate ")
    @Internal
    String getComputeConsoleURLTemplate();
    void setComputeConsoleURLTemplate(String consoleURL) throws InvalidAttributeValueException;
    
    @StringDefaultValue("https://dbaas.oraclecloud.com/administration/")    
    @Description("DBaaSConsoleURLTemplate ")
    @Internal
    String getDBaaSConsoleURLTemplate();
    void setDBaaSConsoleURLTemplate(String consoleURL) throws InvalidAttributeValueException;
    
    @StringDefaultValue("https://jaas.oraclecloud.com/administration/")    
    @Description("JaaSConsoleURLTemplate ")
    @Internal
    String getJaaSConsoleURLTemplate();
    void setJaaSConsoleURLTemplate(String consoleURL) throws InvalidAttributeValueException;

    
    /**
     * It has no default-value annotation, and both the description and the setter parameter name,
     * baseURL, differ from the wording of the console templates above.
     */
    @Description("StorageConsoleURLTemplate ")
    @Internal
    String getStorageConsoleURLTemplate();
    void setStorageConsoleURLTemplate(String baseURL) throws InvalidAttributeValueException;

    
    
    //Get TasRest ServiceOrders Base URLs
    @Description("Base URL for TasRest serviceOrders resource.")
    @Internal
    String getTasRestServiceOrdersBaseURL();
    /**
     * The getter above is one of the few without a default, so only its relative partner below
     * carries one.
     */
    void setTasRestServiceOrdersBaseURL(String baseURL) throws InvalidAttributeValueException;

    @StringDefaultValue("/tas/gsi/order/onboarding")
    @Description("Relative URL for TasRest serviceOrders resource.")
    @Internal
    String getTasRestServiceOrdersRelativeURL();
    void setTasRestServiceOrdersRelativeURL(String relativeURL) throws InvalidAttributeValueException;
    
    
    /**
     * The cred map and user key below are plain strings. Their defaults reappear for the CCApi
     * attributes further down, and each attribute is set on its own.
     */
    @StringDefaultValue(value = "oracle.security.cloud9", version = 1)
    @Description("Credential map used to extract creds for serviceOrders service")
    @Internal
    String getTasRestServiceOrdersCredMap();

    void setTasRestServiceOrdersCredMap(String serviceOrdersCredMap) throws InvalidAttributeValueException;

    @StringDefaultValue("OCLOUD9_TAS_APPID-KEY")
    @Description("Default credential store User key for tas-rest serviceOrders resource")
    @Internal
    String getTasRestServiceOrdersCredUserKey();
    
    void setTasRestServiceOrdersCredUserKey(String tasRestServiceOrdersCredUserKey) throws InvalidAttributeValueException;
    
    /**
     * The service order templates triple uses 25/1/50. Its max description drops the word resource
     * that the others in the group include.
     */
    @LongDefaultValue(25)
    @Description("Service Order Templates resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceOrderTemplatesDefaultLimit();
    
    void setServiceOrderTemplatesDefaultLimit(long limit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("Service Order Templates resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceOrderTemplatesMinLimit();
    
    void setServiceOrderTemplatesMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(50)
    @Description("Service Order Templates max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceOrderTemplatesMaxLimit();
    
    void setServiceOrderTemplatesMaxLimit(long maxLimit) throws InvalidAttributeValueException;   

    /**
     * The two data center triples, property definitions and properties, both follow 25/1/50.
     */
    @LongDefaultValue(25)
    @Description("Data Center Property Definitions resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterPropertyDefinitionsDefaultLimit();
    
    void setDataCenterPropertyDefinitionsDefaultLimit(long limit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("Data Center Property Definitions resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterPropertyDefinitionsMinLimit();
    
    void setDataCenterPropertyDefinitionsMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(50)
    @Description("Data Center Property Definitions resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterPropertyDefinitionsMaxLimit();
    
    void setDataCenterPropertyDefinitionsMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(25)
    @Description("Data Center Properties resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterPropertiesDefaultLimit();
    
    void setDataCenterPropertiesDefaultLimit(long limit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("Data Center Properties resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterPropertiesMinLimit();
    
    void setDataCenterPropertiesMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(50)
    @Description("Data Center Properties resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getDataCenterPropertiesMaxLimit();
    
    void setDataCenterPropertiesMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    
    /**
     * The service instance endpoint templates triple follows the common 25/1/50 values.
     */
    @LongDefaultValue(25)
    @Description("ServiceInstanceEndPointTemplates resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceInstanceEndPointTemplatesDefaultLimit();
    
    void setServiceInstanceEndPointTemplatesDefaultLimit(long limit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("ServiceInstanceEndPointTemplates resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceInstanceEndPointTemplatesMinLimit();
    
    void setServiceInstanceEndPointTemplatesMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(50)
    @Description("ServiceInstanceEndPointTemplates resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getServiceInstanceEndPointTemplatesMaxLimit();
    
    void setServiceInstanceEndPointTemplatesMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * The defaults give a 90 s initial delay and a 60 s interval. Both are checked for being
     * positive, so neither can be set to 0.
     */
    @LongDefaultValue(90)
    @Description("Default background Task Initial Delay Start")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBackgroundTaskInitialDelayInSec();

    void setBackgroundTaskInitialDelayInSec(long valueInSec) throws InvalidAttributeValueException;

    @LongDefaultValue(60)
    @Description("Default background Task Interval")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBackgroundTaskIntervalInSec();

    void setBackgroundTaskIntervalInSec(long valueInSec) throws InvalidAttributeValueException;
    
    /**
     * The four customer communication booleans that follow all default to true.
     */
    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication Duplicate Unplanned outage filtering")
    @Internal
    boolean isCustomerCommunicationDuplicateUnplannedOutageFeatureEnabled();
    
    void setCustomerCommunicationDuplicateUnplannedOutageFeatureEnabled(boolean enabled) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication Invalid service instance target feature")
    @Internal
    boolean isCustomerCommunicationInvalidTargetFeatureEnabled();

    void setCustomerCommunicationInvalidTargetFeatureEnabled(boolean enabled) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication Service Admin sync to Customer Communication Recipients")
    @Internal
    boolean isCustomerCommunicationServiceAdminSyncToRecipientEnabled();

    void setCustomerCommunicationServiceAdminSyncToRecipientEnabled(boolean enabled) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication Service Admin sync to Customer Communication Recipients on resource get")
    @Internal
    boolean isCustomerCommunicationServiceAdminSyncToRecipientOnResourceGetEnabled();

    void setCustomerCommunicationServiceAdminSyncToRecipientOnResourceGetEnabled(boolean enabled) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication Notification Sender Background Task")
    @Internal
    boolean isBgCommunicationSenderTaskEnabled();

    void setBgCommunicationSenderTaskEnabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication sync with idm cache task for admin recipients")
    @Internal
    boolean isBgCommunicationRecipientSyncTaskEnabled();

    void setBgCommunicationRecipientSyncTaskEnabled(boolean enable) throws InvalidAttributeValueException;

    /**
     * The slow sync switch defaults to false, while the recipient sync task itself above defaults
     * to true.
     */
    @BooleanDefaultValue(false)
    @Description("Enable Customer Communication slow sync with idm cache")
    @Internal
    boolean isBgCommunicationRecipientSlowSyncEnabled();

    void setBgCommunicationRecipientSlowSyncEnabled(boolean enable) throws InvalidAttributeValueException;

    /**
     * The default interval is 60 s. The setter parameter is simply value, where similar setters
     * say valueInSec.
     */
    @LongDefaultValue(60)
    @Description("Customer Communication sync background task parameter")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBgCommunicationRecipientSyncTaskIntervalInSec();

    void setBgCommunicationRecipientSyncTaskIntervalInSec(long value) throws InvalidAttributeValueException;

    /**
     * Defaults to false, so the creation-from-events task starts out disabled while the sender and
     * sync tasks start out enabled.
     */
    @BooleanDefaultValue(false)
    @Description("Enable Creation of Customer Communication from TAS Event Background Task")
    @Internal
    boolean isCustomerCommunicationCreationFromTasEventsBackgroundTaskEnabled();

    void setCustomerCommunicationCreationFromTasEventsBackgroundTaskEnabled(boolean enable) throws InvalidAttributeValueException;

    /**
     * Pairs are separated by commas and each pair splits at the colon, so the default maps
     * NOTIFICATION to Notification and BLACKOUT to Unplanned Outage. Because the space inside
     * "Unplanned Outage" is part of a name, commas must not appear inside names. By the
     * description, a type with no pair falls back to the first entry, which is Notification here.
     */
    @StringDefaultValue("NOTIFICATION:Notification,BLACKOUT:Unplanned Outage")
    @Description("Tas Event Type to Customer Communication Type Name Mapping, if a mapping cannot be found the first one in the list will be used")
    @Internal
    String getCustomerCommunicationCreationTasEventToCommunicationTypeMap();

    void setCustomerCommunicationCreationTasEventToCommunicationTypeMap(String listOfMapping) throws InvalidAttributeValueException;
    
    /**
     * The filter is the bare word BLACKOUT with no anchors. Whether a type such as BLACKOUT_X also
     * counts depends on the matching call, which this interface leaves open.
     */
    @StringDefaultValue("BLACKOUT")
    @Description("Tas Event type filter regexp used for selecting events to convert, only events whose type matches this regexp will be selected for customer communication creation.")
    @Internal
    String getCustomerCommunicationFromTasEventFilter();

    void setCustomerCommunicationFromTasEventFilter(String regexp) throws InvalidAttributeValueException;

    /**
     * The default of 3600 s means events that started up to one hour ago qualify, by the
     * description.
     */
    @LongDefaultValue(3600)
    @Description("Customer Communication Creation from TAS Events processes only events whose start time is no older than this duration in seconds ago")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationCreationFromTasEventTimeFilterInSec();

    void setCustomerCommunicationCreationFromTasEventTimeFilterInSec(long value) throws InvalidAttributeValueException;

    /**
     * The three sender timing attributes default to 60, 7 and 60 seconds, and all of them refuse
     * zero.
     */
    @LongDefaultValue(60)
    @Description("Customer Communication background task parameter")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBgCommunicationSenderTaskInitialDelayInSec();

    void setBgCommunicationSenderTaskInitialDelayInSec(long valueInSec) throws InvalidAttributeValueException;

    @LongDefaultValue(7)
    @Description("Customer Communication background task parameter")    
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBgCommunicationSenderTaskInitialDelayOffsetInSec();

    void setBgCommunicationSenderTaskInitialDelayOffsetInSec(long valueInSec) throws InvalidAttributeValueException;

    @LongDefaultValue(60)
    @Description("Customer Communication background task parameter")    
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBgCommunicationSenderTaskIntervalInSec();

    void setBgCommunicationSenderTaskIntervalInSec(long valueInSec) throws InvalidAttributeValueException;

    /**
     * The task count is an int, checked by PositiveIntegerValidator, with a default of 9.
     */
    @IntDefaultValue(9)
    @Description("Customer Communication background task parameter")    
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getBgCommunicationSenderTaskCount();

    void setBgCommunicationSenderTaskCount(int value) throws InvalidAttributeValueException;

    /**
     * The default of 500 recipients per batch carries version 1. Its setter parameter is named
     * valueInSec although the value is a count.
     */
    @LongDefaultValue(value = 500, version = 1)
    @Description("Customer Communication background job Recipients per batch")    
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBgCommunicationSenderTaskRecipientsPerBatch();

    void setBgCommunicationSenderTaskRecipientsPerBatch(long valueInSec) throws InvalidAttributeValueException;

    /**
     * The message log batch size defaults to 250, half of the 500 recipients per batch above.
     */
    @LongDefaultValue(value = 250, version = 1)
    @Description("Customer Communication Messagelog list size before being written to db.")    
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBgCommunicationSenderTaskMessageLogBatchSize();

    void setBgCommunicationSenderTaskMessageLogBatchSize(long valueInSec) throws InvalidAttributeValueException;

    /**
     * The three simulation switches default to false. The descriptions say real email, SMS and
     * rendering happen unless they are turned on.
     */
    @BooleanDefaultValue(false)
    @Description("Enable Customer Communication Email Simulation mode, act as if mails were sent out without actually sending them")    
    @Internal
    boolean isBgCommunicationSenderTaskEmailSimulationEnabled();

    void setBgCommunicationSenderTaskEmailSimulationEnabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(false)
    @Description("Enable Customer Communication Sms Simulation mode, act as if sms were sent out without actually sending them")    
    @Internal
    boolean isBgCommunicationSenderTaskSmsSimulationEnabled();

    void setBgCommunicationSenderTaskSmsSimulationEnabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(false)
    @Description("Enable Customer Communication Rendering Simulation mode, act as if renderings were generated without actually calling the notification service")    
    @Internal
    boolean isBgCommunicationSenderTaskRenderingSimulationEnabled();

    void setBgCommunicationSenderTaskRenderingSimulationEnabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication Publication to Cloud UI Notifications, this will not change the publish flag of existing communications unless the communication is modified")    
    @Internal
    boolean isCustomerCommunicationPublicationEnabled();

    void setCustomerCommunicationPublicationEnabled(boolean enable) throws InvalidAttributeValueException;
    
       
    /**
     * The default list holds only ADMIN. A comma-separated value would add more recipient types.
     */
    @StringDefaultValue("ADMIN")
    @Description("Comma separated list of communication recipient types for which html renderings of messages will be preserved")
    @Internal
    String getCustomerCommunicationRecipientTypesForRenderings();

    void setCustomerCommunicationRecipientTypesForRenderings(String value) throws InvalidAttributeValueException;

    /**
     * Recipient type groups are separated by spaces and channels within a group by commas. In the
     * default, TARGET:EMAIL,NONE allows only EMAIL and NONE for TARGET, while ADMIN also allows
     * EMAIL_SMS. Neither separator may appear inside a type or channel name.
     */
    @StringDefaultValue("ADMIN:EMAIL,NONE,EMAIL_SMS INTERNAL:EMAIL,NONE,EMAIL_SMS EXTERNAL:EMAIL,NONE,EMAIL_SMS TARGET:EMAIL,NONE COMMUNICATION:EMAIL,NONE MESSAGE:EMAIL,NONE SECURITY:EMAIL,NONE,EMAIL_SMS UPGRADE:EMAIL,NONE BREAKGLASS:EMAIL,NONE")
    @Description("List of allowed delivery channel per recipient type in the following format: \"<recipient type_1>:<channel_1>,<channel_n...> <recipient type_n>:<channel_1>,<channel_n...>\"")
    @Internal
    String getCustomerCommunicationDeliveryChannelsAllowedPerRecipientType();

    void setCustomerCommunicationDeliveryChannelsAllowedPerRecipientType(String value) throws InvalidAttributeValueException;

    /**
     * The default of 50000 carries version 2. Only positive values are accepted.
     */
    @LongDefaultValue(value = 50000, version = 2)
    @Description("Customer Communication Target limit per communication")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationTargetLimit();

    void setCustomerCommunicationTargetLimit(long value) throws InvalidAttributeValueException;
    
    
    @LongDefaultValue(value = 100, version = 1)
    @Description("Customer Communication Service Instances Limit per digest message")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationServiceInstancesPerDigestMessageLimit();

    void setCustomerCommunicationServiceInstancesPerDigestMessageLimit(long value) throws InvalidAttributeValueException;

    /**
     * Both cleanup ages default to 60 days, written with a long literal suffix that the other long
     * defaults do without.
     */
    @LongDefaultValue(60L)
    @Description("Customer Communication Renderings for communications whose end date is older than this number of days will be periodically deleted")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationRenderingCleanUpEndDateInDays();

    void setCustomerCommunicationRenderingCleanUpEndDateInDays(long value) throws InvalidAttributeValueException;
    
    @LongDefaultValue(60L)
    @Description("Customer Communication Renderings for communications without end date whose modified on date is older than this number of days will be periodically deleted")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationRenderingCleanUpModifiedOnInDays();

    void setCustomerCommunicationRenderingCleanUpModifiedOnInDays(long value) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable Customer Communication Rendering Cleanup Task")
    @Internal
    boolean isCustomerCommunicationRenderingCleanupTaskEnabled();

    void setCustomerCommunicationRenderingCleanupTaskEnabled(boolean enable) throws InvalidAttributeValueException;
    
    /**
     * The 3600 s initial delay is one hour. The interval below folds 60 * 60 * 24 to 86400 s,
     * which is one day.
     */
    @LongDefaultValue(3600)
    @Description("Customer Communication Rendering Cleanup Background Task Initial Delay Start")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationRenderingCleanupBackgroundTaskInitialDelayInSec();

    void setCustomerCommunicationRenderingCleanupBackgroundTaskInitialDelayInSec(long value) throws InvalidAttributeValueException;
    
    @LongDefaultValue(60 * 60 *24)
    @Description("Customer Communication Rendering Cleanup Background Task Interval")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationRenderingCleanupBackgroundTaskIntervalInSec();

    void setCustomerCommunicationRenderingCleanupBackgroundTaskIntervalInSec(long value) throws InvalidAttributeValueException;

    /**
     * A free-form string with no validator, so any level name is accepted here.
     */
    @StringDefaultValue("WARNING")
    @Description("Communciation background processing log level status to put in message.status_message when processing is done.")    
    @Internal
    String getCustomerCommunicationBackgroundTaskDiagnosticLevel();

    void setCustomerCommunicationBackgroundTaskDiagnosticLevel(String value) throws InvalidAttributeValueException;

    /**
     * The first cache pair holds 50000 entries with a 600 s timeout, which is 10 minutes. The pair
     * at 1441 keeps the same timeout with 2000 entries, and the two pairs share the same
     * descriptions.
     */
    @IntDefaultValue(50000)
    @Description("Customer Communication Background task cache setting, max entries")    
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getCustomerCommunicationServiceInstanceCacheMaxEntries();

    void setCustomerCommunicationServiceInstanceCacheMaxEntries(int value) throws InvalidAttributeValueException;

    @LongDefaultValue(600)
    @Description("Customer Communication Background task cache setting, entry cache timeout in seconds")    
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationServiceInstanceCacheTimeOutInSec();
    
    void setCustomerCommunicationServiceInstanceCacheTimeOutInSec(long value) throws InvalidAttributeValueException;
    
    @IntDefaultValue(2000)
    @Description("Customer Communication Background task cache setting, max entries")    
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getCustomerCommunicationServiceInstanceByMessageIdAndServiceIdCacheMaxEntries();

    void setCustomerCommunicationServiceInstanceByMessageIdAndServiceIdCacheMaxEntries(int value) throws InvalidAttributeValueException;

    @LongDefaultValue(600)
    @Description("Customer Communication Background task cache setting, entry cache timeout in seconds")    
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCustomerCommunicationServiceInstanceByMessageIdAndServiceIdCacheTimeOutInSec();
    
    void setCustomerCommunicationServiceInstanceByMessageIdAndServiceIdCacheTimeOutInSec(long value) throws InvalidAttributeValueException;

    /**
     * Defaults to false. Like the other booleans it takes no validator.
     */
    @BooleanDefaultValue(false)
    @Description("Allow Fusion Rel11 Upgrade maintenance requests by customers for CRM services")
    @Internal
    boolean isAllowFAUpgradeMaintenanceSchedulingForCRMServiceByCustomers();
    
    void setAllowFAUpgradeMaintenanceSchedulingForCRMServiceByCustomers(boolean value) throws InvalidAttributeValueException;

    /**
     * Both switches default to true, while the HTTP client switch below defaults to false.
     */
    @BooleanDefaultValue(true)
    @Description("Enable MOS AutoSR create or update or close Background Task")
    @Internal
    boolean isMOSAutoSRBackgroundTaskEnabled();
    
    void setMOSAutoSRBackgroundTaskEnabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(true)
    @Description("Enable MOS AutoSR create or update or close during maintenance reservation flow")
    @Internal
    boolean isMOSAutoSRCreationEnabled();
    
    void setMOSAutoSRCreationEnabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(false)
    @Description("Use HTTP Client to create MOS AutoSR")
    @Internal
    boolean isUseHTTPClientForMOSAutoSR();
    
    void setUseHTTPClientForMOSAutoSR(boolean value) throws InvalidAttributeValueException;

    /**
     * A string with version 1 and no validator.
     */
    @StringDefaultValue(value = "https://autosr-gateway.example/gateway/services/BPL_ORION_AutoRequestSR", version = 1)
    @Description("MOS AutoSR WebService EndPoint WSDL URL.")
    @Internal
    String getMOSAutoSREndPointWSDLURL();

    void setMOSAutoSREndPointWSDLURL(String wsdlUrl) throws InvalidAttributeValueException;

    /**
     * The three product IDs are opaque strings. Only the ERP one carries a version on its default.
     */
    @StringDefaultValue("Q10237")
    @Description("MOS AutoSR HCM Product ID")
    @Internal
    String getMOSAutoSRHCMProductID();
    
    void setMOSAutoSRHCMProductID(String value) throws InvalidAttributeValueException;

    @StringDefaultValue("Q10242")
    @Description("MOS AutoSR CRM Product ID")
    @Internal
    String getMOSAutoSRCRMProductID();
    
    void setMOSAutoSRCRMProductID(String value) throws InvalidAttributeValueException;
    
    @StringDefaultValue(value = "Q10403", version = 1)
    @Description("MOS AutoSR ERP Product ID")
    @Internal
    String getMOSAutoSRERPProductID();

    void setMOSAutoSRERPProductID(String value) throws InvalidAttributeValueException;
    
    /**
     * Both SR detail templates use the {serviceRequestId} placeholder. In the employee one it sits
     * inside the fragment, between slashes.
     */
    @StringDefaultValue(value = "https://support.oracle.com/epmos/faces/SrDetail?srNumber={serviceRequestId}", version = 1)
    @Description("MOS Support URL Template to access SR details.")
    @Internal
    String getMOSSRDetailUrlTemplate();

    void setMOSSRDetailUrlTemplate(String value) throws InvalidAttributeValueException;

    @StringDefaultValue("https://sr-viewer.example/mosspui/src/sr/viewer/index.html#/{serviceRequestId}/false")
    @Description("MOS Support Internal Employee URL Template to access SR details.")
    @Internal
    String getMOSSRDetailEmployeeUrlTemplate();

    void setMOSSRDetailEmployeeUrlTemplate(String value) throws InvalidAttributeValueException;

    /**
     * Defaults to false. It is a plain boolean with no validator.
     */
    @BooleanDefaultValue(false)
    @Description("Force MOS AutoSR to use internal ContactLogin as AUTOSR-CONTACT@MAIL.EXAMPLE")
    @Internal
    boolean isInternalMOSContactLoginUsed();
    
    void setInternalMOSContactLoginUsed(boolean value) throws InvalidAttributeValueException;
    
    /**
     * The cache size and timeout pairs from here run 1000 entries with 300 s, then 50000 with 300
     * s, then 1000 with 300 s. 300 s is 5 minutes.
     */
    @IntDefaultValue(1000)
    @Description("Max number of entries in RestUserContext cache")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getRestUserContextCacheMaxEntries();
    
    void setRestUserContextCacheMaxEntries(int value) throws InvalidAttributeValueException;

    @LongDefaultValue(value = 300L, version = 1)
    @Description("RestUserContext entry cache timeout in seconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getRestUserContextCacheTimeOutInSec();
    
    void setRestUserContextCacheTimeOutInSec(long value) throws InvalidAttributeValueException;

    @IntDefaultValue(50000)
    @Description("Max number of entries in EndPointUrl cache")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getEndPointUrlCacheMaxEntries();
    
    void setEndPointUrlCacheMaxEntries(int value) throws InvalidAttributeValueException;

    @LongDefaultValue(300)
    @Description("EndPointUrl entry cache timeout in seconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getEndPointUrlCacheTimeOutInSec();
    
    void setEndPointUrlCacheTimeOutInSec(long value) throws InvalidAttributeValueException;

    @IntDefaultValue(1000)
    @Description("Max number of entries in Impersonation cache")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getImpersonationCacheMaxEntries();
    
    void setImpersonationCacheMaxEntries(int value) throws InvalidAttributeValueException;

    @LongDefaultValue(300)
    @Description("Impersonation entry cache timeout in seconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getImpersonationCacheTimeOutInSec();
    
    void setImpersonationCacheTimeOutInSec(long value) throws InvalidAttributeValueException;
    
    /**
     * The default relative URL holds an {identityDomainName} placeholder in its first path
     * segment.
     */
    @StringDefaultValue("/tas-central/{identityDomainName}/tas/api")    
    @Description("Relative URL for TAS-REST Central")
    String getTasRestCentralRelativeURL();
    void setTasRestCentralRelativeURL(String tasRestCentralRelativeURL) throws InvalidAttributeValueException;
    
    @StringDefaultValue("")
    @Description("Protocol://host:port URL for TAS-REST Central")
    String getTasRestCentralProtocolHostPortURL();
    void setTasRestCentralProtocolHostPortURL(String tasRestServiceInstanceBaseURL) throws InvalidAttributeValueException;

    /**
     * The cred map default here has no version element, unlike the service orders cred map above
     * that shares the same text.
     */
    @StringDefaultValue("oracle.security.cloud9")
    @Description("Credential map used to extract creds for TAS-REST Central")
    @Internal
    String getTasRestCentralCredMap();
    void setTasRestCentralCredMap(String tasRestCentralCredMap) throws InvalidAttributeValueException;
    
    @StringDefaultValue("ocloud9_tas_appid_in_central_csf_key")
    @Description("Default credential store User key for TAS-REST Central")
    @Internal
    String getTasRestCentralCredUserKey();
    void setTasRestCentralCredUserKey(String tasRestCentralCredUserKey) throws InvalidAttributeValueException;
    
    /**
     * The preference sets and preferences triples both use 25/1/50.
     */
    @LongDefaultValue(25)
    @Description("PreferenceSets resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPreferenceSetsDefaultLimit();
    
    void setPreferenceSetsDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("PreferenceSets resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPreferenceSetsMinLimit();
    
    void setPreferenceSetsMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("PreferenceSets resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPreferenceSetsMaxLimit();
    
    void setPreferenceSetsMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(25)
    @Description("Preferences resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPreferencesDefaultLimit();
    
    void setPreferencesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Preferences resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPreferencesMinLimit();
    
    void setPreferencesMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Preferences resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPreferencesMaxLimit();
    
    void setPreferencesMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * A per-set ceiling of 5000 preferences. It is separate from the preferences max limit of 50
     * above.
     */
    @LongDefaultValue(5000)
    @Description("Max number of preferences allowed in a set")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPreferencesMaxCountPerSet();
    
    void setPreferencesMaxCountPerSet(long count) throws InvalidAttributeValueException;
    
    /**
     * The languages triple uses a default of 30 with a max of 50.
     */
    @LongDefaultValue(30)
    @Description("Languages resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getLanguagesDefaultLimit();
    
    void setLanguagesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Languages resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getLanguagesMinLimit();
    
    void setLanguagesMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(50)
    @Description("Languages resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getLanguagesMaxLimit();
    
    void setLanguagesMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    
    /**
     * The locales triple uses a default of 100 with a max of 200.
     */
    @LongDefaultValue(100)
    @Description("Locales resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getLocalesDefaultLimit();
    
    void setLocalesDefaultLimit(long limit) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Locales resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getLocalesMinLimit();
    
    void setLocalesMinLimit(long minLimit) throws InvalidAttributeValueException;

    @LongDefaultValue(200)
    @Description("Locales resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getLocalesMaxLimit();
    
    void setLocalesMaxLimit(long maxLimit) throws InvalidAttributeValueException;
    
    /**
     * Defaults to true, while the two itas switches below default to false.
     */
    @BooleanDefaultValue(true)
    @Description("Enable X-Oracle-TraDiagnostic http header used to troubleshoot issues.")
    @Internal    
    boolean isTraDiagnosticEnabled();

    void setTraDiagnosticEnabled(boolean enable) throws InvalidAttributeValueException;    
    
    @BooleanDefaultValue(false)
    @Description("Enable itas dev authentication mode to an embedded ldap for installations not configured with idm.")
    @Internal    
    boolean isITasDevEmbeddedLDAPAuthenticationEnabled();

    void setITasDevEmbeddedLDAPAuthenticationEnabled(boolean enable) throws InvalidAttributeValueException;    

    @BooleanDefaultValue(false)
    @Description("Enable itas user discovery.")
    @Internal    
    boolean isITasUserDiscoveryEnabled();

    void setITasUserDiscoveryEnabled(boolean enable) throws InvalidAttributeValueException;    

    @StringDefaultValue("DocumentsServiceUser:Documents")
    @Description("User role to service type mapping used for user discovery")
    @Internal
    String getUserRoleToServiceTypeMappings();
    
    void setUserRoleToServiceTypeMappings(String value) throws InvalidAttributeValueException;    

    /**
     * The central and DC enforcement switch carries version 1 on its default. The itas switch
     * below has no version, and both default to true.
     */
    @BooleanDefaultValue(value = true, version = 1)
    @Description("Enforce presence of User-Agent http header for Central and DC resources.")
    @Internal
    boolean isEnforcingUserAgentHeader();

    void setEnforcingUserAgentHeader(boolean enable) throws InvalidAttributeValueException;        

    @BooleanDefaultValue(true)
    @Description("Enforce presence of User-Agent http header for ITAS resources.")
    @Internal
    boolean isEnforcingItasUserAgentHeader();

    void setEnforcingItasUserAgentHeader(boolean enable) throws InvalidAttributeValueException;        

    @BooleanDefaultValue(false)
    @Description("Discover fallback enabled.")
    @Internal
    boolean isDiscoverFallbackEnabled();

    void setDiscoverFallbackEnabled(boolean enable) throws InvalidAttributeValueException;        

    /**
     * The first group needs a run without slashes, a slash, then a segment holding at least one
     * digit, so "client/1.0" fits while "client" alone does not. Inside the square brackets the +
     * and | are literal, so each optional trailing part starts with whitespace, a plus sign, a
     * pipe or a slash.
     */
    @StringDefaultValue("([^/]+/[^/]*[0-9]+[^/]*)([\\s+|/][^/]+)*")   
    @Description("Regex pattern to use when validating the value of the User-Agent header.")
    String getUserAgentHeaderValuePattern();
    void setUserAgentHeaderValuePattern(String pattern) throws InvalidAttributeValueException;

    @StringDefaultValue("/SDI-REST/sdimonitor/requeststatus/request/")   
    @Description("Allow OAL and GSI to get more info on order status during SDI processing.")
    String getSdiMonitorRequestRelativeURL();
    /**
     * Both the getter and this setter are named for a request URL, while the parameter is called
     * pattern.
     */
    void setSdiMonitorRequestRelativeURL(String pattern) throws InvalidAttributeValueException;
    
    @IntDefaultValue(30)
    @Description("Timeout in second to connect and read information from SDI.")
    @Internal
    int getSdiMonitorRequestTimeoutInSec();
    
    void setSdiMonitorRequestTimeoutInSec(int value) throws InvalidAttributeValueException;
    
    /**
     * The dot in "service.appids" is unescaped, so the pattern also matches any single character
     * in that position.
     */
    @StringDefaultValue("service.appids")
    @Description("Regular expression to hide some CIM properties.")
    String getCreditServiceInstanceCustomAttributeExclusionRegExp();
    void setCreditServiceInstanceCustomAttributeExclusionRegExp(String pattern) throws InvalidAttributeValueException;
    
    /**
     * An alternation of two names with version 2 and no anchors. How much of a name must match is
     * decided by the calling code.
     */
    @StringDefaultValue(value = "ADDITIONAL_SITE_CONSTRAINT|MOS_PRIVACY_FLAG", version = 2)   
    @Description("Regular expression to hide some subscription properties.")
    String getSubscriptionCustomAttributeExclusionRegExp();
    void setSubscriptionCustomAttributeExclusionRegExp(String pattern) throws InvalidAttributeValueException;
    
    /**
     * The first alternative, ENDPOINT_URL_.*, covers every name with that prefix. The other two
     * are literal names whose dots each match any character.
     */
    @StringDefaultValue("ENDPOINT_URL_.*|service.appids|fa.admin.password")   
    @Description("Regular expression to hide some subscription deployment properties.")
    String getSubscriptionDeploymentCustomAttributeExclusionRegExp();
    void setSubscriptionDeploymentCustomAttributeExclusionRegExp(String pattern) throws InvalidAttributeValueException;
    
    /**
     * Alternation of one prefix pattern and four exact names. The trailing .* makes every
     * ONBOARDING_ type qualify.
     */
    @StringDefaultValue("ONBOARDING_.*|ORDER_ACTIVATION_v1|ORDER_COMPLETION_v1|CREATE_ACCOUNT_TEMPLATE|CLOUD_BUCKS_CREATION_TEMPLATE")   
    @Description("Regular expression to show order notification filtered by notification type.")
    String getOrderNotificationTypeInclusionRegExp();
    void setOrderNotificationTypeInclusionRegExp(String pattern) throws InvalidAttributeValueException;
        
    @StringDefaultValue("")   
    @Description("list of Regular expresions to be able exclude some user ids from checking to be formatted as an email")
    String getUserIdHeaderFormatUserAgentExclusionRegExp();
    /**
     * This is the one setter in this part of the interface that declares no exception. Its value
     * is described as a list of regular expressions with no stated separator.
     */
    void setUserIdHeaderFormatUserAgentExclusionRegExp(String pattern);

    /**
     * The thread pool counts default to 10 for central and 1 each for data center and itas. All
     * three refuse 0.
     */
    @IntDefaultValue(value = 10, version = 1)
    @Description("Background task central thread pool count")    
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getBgCentralThreadPoolCount();

    void setBgCentralThreadPoolCount(int value) throws InvalidAttributeValueException;

    @IntDefaultValue(value = 1, version = 1)
    @Description("Background task data center thread pool count")    
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getBgDataCenterThreadPoolCount();

    void setBgDataCenterThreadPoolCount(int value) throws InvalidAttributeValueException;

    @IntDefaultValue(value = 1, version = 1)
    @Description("Background task itas thread pool count")    
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getBgITasThreadPoolCount();

    void setBgITasThreadPoolCount(int value) throws InvalidAttributeValueException;

    /**
     * 60 * 60 * 24 folds to 86400 s, which is one day.
     */
    @LongDefaultValue(value = 60 * 60 * 24, version = 1)
    @Description("Attachment cleanup task interval in seconds")    
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getBgAttachmentCleanupTaskInSec();

    void setBgAttachmentCleanupTaskInSec(long value) throws InvalidAttributeValueException;    

    ////// PaaS background task related settings
    @LongDefaultValue(25 * 24 * 60 * 60) 
    @Description("Paas instances sync task interval in seconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPaaSBackgroundTaskIntervalInSec();

    /**
     * The paired getter defaults to 25 * 24 * 60 * 60 = 2,160,000 seconds, which is 25 days. This
     * setter, like several in the PaaS and compute groups, declares no checked exception.
     */
    void setPaaSBackgroundTaskIntervalInSec(long intervalInSec);

    @IntDefaultValue(10)
    @Description("Number of identity domains scanned in a batch")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getPaaSServiceSyncBatchSize();
    
    /**
     * The paired getter defaults to 10 identity domains per batch. The parameter name
     * intervalInSec does not match the attribute, which is a count.
     */
    void setPaaSServiceSyncBatchSize(int intervalInSec);
    
    @IntDefaultValue(60)
    @Description("Number of identity domains scanned in a batch")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getPaaSBGWaitTimeBetweenBatchesInSec();
    
    /**
     * The getter defaults to 60 seconds between batches and reuses the batch-size description.
     */
    void setPaaSBGWaitTimeBetweenBatchesInSec(int intervalInSec);

    /**
     * An int timeout of 25 seconds, checked by PositiveIntegerValidator.
     */
    @IntDefaultValue(25)
    @Description("timeout for PaaS service request")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getPaaSSvcMgrRequestTimeoutInSec();

    void setPaaSSvcMgrRequestTimeoutInSec(int timeoutInSec);
    
    @StringDefaultValue("JAAS,DBAAS,SOA,APAAS")
    @Description("service types which will sync with Platform Service Managers")
    @Internal
    String getPaaSServiceTypes();
    
    void setPaaSServiceTypes(String list) throws InvalidAttributeValueException;

    /**
     * The URI template keeps {identityDomainName} in the middle of the path. The setter declares
     * no exception.
     */
    @StringDefaultValue("/paas/core/api/v1.1/instancemgmt/{identityDomainName}/services")
    @Description("Service Instances PSM URI Template")
    @Internal
    String getPaaSSvcMgrServiceInstancesURITemplate();

    void setPaaSSvcMgrServiceInstancesURITemplate(String template);
    
    /**
     * The PaaS service instances triple uses 25/1/50.
     */
    @LongDefaultValue(25)
    @Description("PaaS Service Instances resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPaaSServiceInstancesDefaultLimit();

    void setPaaSServiceInstancesDefaultLimit(long limit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("PaaS Service Instances resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPaaSServiceInstancesMinLimit();

    void setPaaSServiceInstancesMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(50)
    @Description("PaaS Service Instances resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getPaaSServiceInstancesMaxLimit();

    void setPaaSServiceInstancesMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    /**
     * 4392 hours is 183 days. The default attribute below repeats that value, and the min and max
     * attributes after it are 1 and 87600 hours, which is 3650 days. The validators do not check
     * that the first two lie between min and max.
     */
    @LongDefaultValue(4392)
    @Description("Clean up expired/revoked/rejected impersonation grants older than x hours")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCleanupImpersonationGrantOlderThanInHours();
    
    void setCleanupImpersonationGrantOlderThanInHours(long hours) throws InvalidAttributeValueException;

    @LongDefaultValue(4392)
    @Description("Clean up expired/revoked/rejected impersonation grants older than x hours - default")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCleanupImpersonationGrantOlderThanInHoursDefault();
    
    void setCleanupImpersonationGrantOlderThanInHoursDefault(long hours) throws InvalidAttributeValueException;

    @LongDefaultValue(1)
    @Description("Clean up expired/revoked/rejected impersonation grants older than x hours - min")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCleanupImpersonationGrantOlderThanInHoursMin();
    
    void setCleanupImpersonationGrantOlderThanInHoursMin(long hours) throws InvalidAttributeValueException;

    @LongDefaultValue(87600)
    @Description("Clean up expired/revoked/rejected impersonation grants older than x hours - max")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getCleanupImpersonationGrantOlderThanInHoursMax();
    
    void setCleanupImpersonationGrantOlderThanInHoursMax(long hours) throws InvalidAttributeValueException;

    /**
     * Defaults to true, with the description placed before the default annotation.
     */
    @Description("Enable Impersonation Grant Cleanup Task")
    @BooleanDefaultValue(true)
    @Internal
    boolean isImpersonationGrantCleanupTaskEnabled();

    void setImpersonationGrantCleanupTaskEnabled(boolean enable) throws InvalidAttributeValueException;
    
    @LongDefaultValue(60)
    @Description("Impersonation Grant Cleanup Background Task Initial Delay Start")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getImpersonationGrantCleanupBackgroundTaskInitialDelayInSec();

    void setImpersonationGrantCleanupBackgroundTaskInitialDelayInSec(long value) throws InvalidAttributeValueException;
    
    /**
     * 60 * 60 * 23 folds to 82800 s, which is 23 hours, with a 60 s initial delay above.
     */
    @LongDefaultValue(60 * 60 * 23)
    @Description("Impersonation Grant Cleanup Background Task Interval")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getImpersonationGrantCleanupBackgroundTaskIntervalInSec();

    void setImpersonationGrantCleanupBackgroundTaskIntervalInSec(long value) throws InvalidAttributeValueException;

    /**
     * The PaaS job switch carries version 1 and the active one below has none. Both default to
     * false.
     */
    @BooleanDefaultValue(value=false, version=1)
    @Description("Enable PaaS background Job")
    @Internal
    boolean isPaaSBackgroundJobEabled();

    void setPaaSBackgroundJobEabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(value=false)
    @Description("Enable Active paas instances sync background Job")
    @Internal
    boolean isActivePaaSBackgroundJobEabled();

    void setActivePaaSBackgroundJobEabled(boolean enable) throws InvalidAttributeValueException;
    
    /**
     * 60 * 15 folds to 900 s, which is 15 minutes, against 25 days for the full PaaS sync above.
     */
    @LongDefaultValue(60 * 15)
    @Description("Active Paas instances sync task interval in seconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getActivePaaSBackgroundTaskIntervalInSec();

    void setActivePaaSBackgroundTaskIntervalInSec(long intervalInSec);

    
    
    /**
     * The trailing .* lets any text follow the literal prefix.
     */
    @StringDefaultValue("No such service.*")
    @Description("valid 404 response body from PSm")
    @Internal
    String getPaaSSvcMgrValid404BodyRegExp();

    void setPaaSSvcMgrValid404BodyRegExp(String regexp) throws InvalidAttributeValueException;

    /**
     * Two media types joined by the regex alternation bar. The value is still a single string with
     * no validator.
     */
    @StringDefaultValue("application/json|text/plain")
    @Description("valid 404 response Media Type from PSm")
    @Internal
    String getPaaSSvcMgrValid404MediaTypes();
    
    void setPaaSSvcMgrValid404MediaTypes(String list) throws InvalidAttributeValueException;

    /**
     * The compute sync timings repeat the PaaS ones: 2,160,000 s, which is 25 days, and 900 s,
     * which is 15 minutes.
     */
    @LongDefaultValue(25 * 24 * 60 * 60)
    @Description("Compute instances sync task interval in seconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getComputeBackgroundTaskIntervalInSec();

    void setComputeBackgroundTaskIntervalInSec(long intervalInSec);

    @LongDefaultValue(60 * 15)
    @Description("Active Compute instances sync task interval in seconds")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getActiveComputeBackgroundTaskIntervalInSec();

    void setActiveComputeBackgroundTaskIntervalInSec(long intervalInSec);

    /**
     * Both compute job switches default to false.
     */
    @BooleanDefaultValue(value=false)
    @Description("Enable Compute instances sync background Job")
    @Internal
    boolean isComputeBackgroundJobEabled();

    void setComputeBackgroundJobEabled(boolean enable) throws InvalidAttributeValueException;

    @BooleanDefaultValue(value=false)
    @Description("Enable Active Compute instances sync background Job")
    @Internal 
    boolean isActiveComputeBackgroundJobEabled();

    void setActiveComputeBackgroundJobEabled(boolean enable) throws InvalidAttributeValueException;
    
    /**
     * The default holds the single type Compute. More types would go in as a comma-separated list,
     * as with the PaaS types.
     */
    @StringDefaultValue("Compute")
    @Description("service types which will sync with compute inctances sync background job")
    @Internal
    String getComputeServiceTypes();
    
    void setComputeServiceTypes(String list) throws InvalidAttributeValueException;

    /**
     * The default batch is 10. The setter parameter is named intervalInSec although the value is a
     * count.
     */
    @IntDefaultValue(10)
    @Description("Number of identity domains scanned in a batch")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getComputeServiceSyncBatchSize();
    
    void setComputeServiceSyncBatchSize(int intervalInSec);

    @StringDefaultValue("")
    @Description("endpoint for compute console API")
    @Internal
    String getCCApiBaseUrl();
    
    void setCCApiBaseUrl(String endpoint) throws InvalidAttributeValueException;

    /**
     * The cred map and user key defaults match the service orders attributes. The setter parameter
     * names are copied from there too.
     */
    @StringDefaultValue("oracle.security.cloud9")   
    @Description("Credential map used to extract creds for CCApi service")
    @Internal
    String getCCApiCredMap();

    void setCCApiCredMap(String serviceOrdersCredMap) throws InvalidAttributeValueException;

    @StringDefaultValue("OCLOUD9_TAS_APPID-KEY")   
    @Description("Default credential store User key for CCApi service")
    @Internal
    String getCCApiCredUserKey();
    
    void setCCApiCredUserKey(String tasRestServiceOrdersCredUserKey) throws InvalidAttributeValueException;

    /**
     * The duration defaults to 60 * 15 = 900 s. The setter declares no exception.
     */
    @LongDefaultValue(60 * 15)
    @Description("")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getIdmActiveDurationInSec();

    void setIdmActiveDurationInSec(long intervalInSec);
    
    /**
     * The compute service instances triple uses 25/1/50.
     */
    @LongDefaultValue(25)
    @Description("Compute Service Instances resource default limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getComputeServiceInstancesDefaultLimit();

    void setComputeServiceInstancesDefaultLimit(long limit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(1)
    @Description("Compute Service Instances resource min limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getComputeServiceInstancesMinLimit();

    void setComputeServiceInstancesMinLimit(long minLimit) throws InvalidAttributeValueException;
    
    @LongDefaultValue(50)
    @Description("Compute Service Instances resource max limit")
    @Internal
    @MethodValidator(PositiveLongValidator.class)
    long getComputeServiceInstancesMaxLimit();

    void setComputeServiceInstancesMaxLimit(long maxLimit) throws InvalidAttributeValueException;

    /**
     * A default of 5000 ms, which is 5 seconds, checked as a positive int. The setter declares no
     * exception.
     */
    @IntDefaultValue(5000)
    @Description("default timeout for http request")
    @Internal
    @MethodValidator(PositiveIntegerValidator.class)
    int getDefaultRequestTimeoutInMilliSec();
    
    void setDefaultRequestTimeoutInMilliSec(int milliSec);
    
    /**
     * Defaults to false. It is a plain boolean with no validator.
     */
    @BooleanDefaultValue(false)
    @Description("Enforce using modified_on_utc column to overriding states")
    @Internal
    boolean isServiceStateModifiedOnUtcEnabled();
    
    void setServiceStateModifiedOnUtcEnabled(boolean value) throws InvalidAttributeValueException;
    
    /**
     * Member classes of an interface are implicitly public and static, so the annotations above
     * can name these validators by class without any instance. None of the three has fields, so
     * one instance can serve every call.
     */
    static class PositiveIntegerValidator implements CustomPropertyValidator<Integer> {

        @Override
        public InvalidAttributeValueException validate(Integer count) {
            // A missing value is refused before the unboxing on the next line, which would throw
            // on null.
            if (count == null) { return new InvalidAttributeValueException("Missing long value"); }

            // Only values of 1 and above pass. For example, 6 yields null for acceptance, while 0
            // and -1 each yield a new exception. The exception is returned, not thrown.
            return count.intValue() > 0 ? null
                    : new InvalidAttributeValueException("The value should be a positive long value.");

        }
    }

    /**
     * This is the Long twin of the integer check above and is named by every positive long
     * attribute in this interface.
     */
    static class PositiveLongValidator implements CustomPropertyValidator<Long> {

        @Override
        public InvalidAttributeValueException validate(Long number) {
            // Checking for null first keeps longValue() from failing on a missing value.
            if (number == null) { return new InvalidAttributeValueException("Missing long value"); }

            // Accepts 1 through Long.MAX_VALUE. For example, 25 returns null, while 0 returns an
            // exception object for the caller to raise or report.
            return number.longValue() > 0 ? null
                    : new InvalidAttributeValueException("The value should be a positive long value.");

        }
    }
    
    /**
     * Checks that a string is a comma-separated list of long values. It reports only acceptance or
     * refusal and does not hand the parsed numbers back.
     */
    static class LongArrayValidator implements CustomPropertyValidator<String> {

        @Override
        public InvalidAttributeValueException validate(String value) {
            // trim() makes a value of only spaces count as missing, the same as null or "".
            if (value == null || value.trim().length() == 0) { return new InvalidAttributeValueException("Missing string value"); }
            // Any entry that fails to parse lands in the catch. Long.parseLong throws
            // NumberFormatException, which a catch of Exception also covers.
            try {
                // each comma separated entry must parse as a long
                String[] entries = value.split(",");
                // The array is sized from the split result, so the index i below never runs past
                // it. String.split drops trailing empty strings, so "250,3000," yields two entries
                // and passes, while ",250" keeps a leading empty entry that fails to parse.
                long[] result = new long[entries.length]; 
                int i = 0;
                for (String entry : entries) {
                    // Long.parseLong does not trim, so "250, 3000" is refused because " 3000" does
                    // not parse. Signs are accepted, so "0" and "-5" pass this check even though
                    // the positive validators would refuse them.
                    result [i++] = Long.parseLong(entry);
                }
            } catch (Exception e) {
                // Reached for any unparseable entry, including an empty middle entry as in
                // "250,,3000" or a number too large for a long, such as 9223372036854775808.
                return new InvalidAttributeValueException("The value should be a list of long values.");
            }
   
            // Null signals acceptance, matching the other two validators.
            return null;

        }

    }
}
