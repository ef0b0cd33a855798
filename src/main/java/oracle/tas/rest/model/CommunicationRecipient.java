package oracle.tas.rest.model;

import java.util.Collection;
import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A person a communication is sent to, with default brevity and channel and the enrollments that say what he receives.
 */
@XmlRootElement
public class CommunicationRecipient {
    private String id;
    private String idmUserName;
    private String idmIdentityDomainId;
    private String idmIdentityDomainName;
    private String idmDataCenterId;
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Type comes from the nested enum that Communication and CommunicationMessage also use to
     * choose which recipient types they address.
     */
    private CommunicationRecipientType type;
    private String emailAddress;
    private String smsAddress;
    private String phone;
    private String url;
    private String timezone;
    private String locale;
    /**
     * Defaults are plain fields; nothing here falls back to them when an enrollment's brevity or
     * channel is null.
     */
    private CommunicationRecipientBrevity defaultBrevity;
    private CommunicationRecipientChannel defaultChannel;
    /**
     * Enrollments and default preferences are separate lists; each enrollment can carry its own
     * delivery preferences besides these defaults.
     */
    private Collection<CommunicationRecipientEnrollment> enrollments;
    private Collection<CommunicationRecipientDeliveryPreference> defaultDeliveryPreferences;
    private String createdBy;
    private Date createdOn;
    private String modifiedBy;
    private Date modifiedOn;

    /**
     * JAXB needs this public no-argument constructor to build the bean before filling it.
     */
    public CommunicationRecipient() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setIdmUserName(String v) {
        this.idmUserName = v;
    }

    public String getIdmUserName() {
        return idmUserName;
    }

    public void setIdmIdentityDomainId(String v) {
        this.idmIdentityDomainId = v;
    }

    public String getIdmIdentityDomainId() {
        return idmIdentityDomainId;
    }

    public void setIdmIdentityDomainName(String v) {
        this.idmIdentityDomainName = v;
    }

    public String getIdmIdentityDomainName() {
        return idmIdentityDomainName;
    }

    public void setIdmDataCenterId(String v) {
        this.idmDataCenterId = v;
    }

    public String getIdmDataCenterId() {
        return idmDataCenterId;
    }

    public void setFirstName(String v) {
        this.firstName = v;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setMiddleName(String v) {
        this.middleName = v;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setLastName(String v) {
        this.lastName = v;
    }

    public String getLastName() {
        return lastName;
    }

    public void setType(CommunicationRecipientType v) {
        this.type = v;
    }

    public CommunicationRecipientType getType() {
        return type;
    }

    public void setEmailAddress(String v) {
        this.emailAddress = v;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setSmsAddress(String v) {
        this.smsAddress = v;
    }

    public String getSmsAddress() {
        return smsAddress;
    }

    public void setPhone(String v) {
        this.phone = v;
    }

    public String getPhone() {
        return phone;
    }

    public void setUrl(String v) {
        this.url = v;
    }

    public String getUrl() {
        return url;
    }

    public void setTimezone(String v) {
        this.timezone = v;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setLocale(String v) {
        this.locale = v;
    }

    public String getLocale() {
        return locale;
    }

    public void setDefaultBrevity(CommunicationRecipientBrevity v) {
        this.defaultBrevity = v;
    }

    public CommunicationRecipientBrevity getDefaultBrevity() {
        return defaultBrevity;
    }

    public void setDefaultChannel(CommunicationRecipientChannel v) {
        this.defaultChannel = v;
    }

    public CommunicationRecipientChannel getDefaultChannel() {
        return defaultChannel;
    }

    public void setEnrollments(Collection<CommunicationRecipientEnrollment> v) {
        this.enrollments = v;
    }

    public Collection<CommunicationRecipientEnrollment> getEnrollments() {
        return enrollments;
    }

    public void setDefaultDeliveryPreferences(Collection<CommunicationRecipientDeliveryPreference> v) {
        this.defaultDeliveryPreferences = v;
    }

    public Collection<CommunicationRecipientDeliveryPreference> getDefaultDeliveryPreferences() {
        return defaultDeliveryPreferences;
    }

    public void setCreatedBy(String v) {
        this.createdBy = v;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedOn(Date v) {
        this.createdOn = v;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setModifiedBy(String v) {
        this.modifiedBy = v;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedOn(Date v) {
        this.modifiedOn = v;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    /**
     * First and last name joined by a space, leaving out the missing ones; the email address when
     * neither name is given.
     */
    public String buildDisplayName() {
        StringBuilder sb = new StringBuilder();
        // Only first and last name take part; middleName is never used in the display name.
        for (String n : new String[] { firstName, lastName }) {
            // Null and whitespace-only parts are skipped and kept parts are trimmed: " X " and
            // null give "X".
            if (n != null && n.trim().length() > 0) {
                // A space goes in only once something is already written, so a missing first name
                // yields "Y" rather than " Y", while "X" and "Y" give "X Y".
                sb.append(sb.length() > 0 ? " " : "").append(n.trim());
            }
        }
        // With both names blank the result is emailAddress, which is itself null when no address
        // was set.
        return sb.length() > 0 ? sb.toString() : emailAddress;
    }

    public static enum CommunicationRecipientBrevity {
        DIGEST, DETAILED
    }

    public static enum CommunicationRecipientChannel {
        /**
         * NONE answers false to both hasEmail and hasSms, and EMAIL_SMS answers true to both.
         */
        EMAIL, SMS, EMAIL_SMS, NONE;

        /**
         * A new value that covers email must be added to this test too, or callers checking
         * hasEmail skip it.
         */
        public boolean hasEmail() {
            return this == EMAIL || this == EMAIL_SMS;
        }

        public boolean hasSms() {
            return this == SMS || this == EMAIL_SMS;
        }
    }

    /**
     * Used both as a recipient's own type and as the collection element in Communication and
     * CommunicationMessage.
     */
    public static enum CommunicationRecipientType {
        ADMIN, TARGET, COMMUNICATION, MESSAGE, INTERNAL, EXTERNAL
    }
}
