/*
 * Carries one communication as a JAXB-bound bean: identity and audit fields, type, a start and end
 * window with a second pair of original dates, flags, subject and body text, and the recipient and
 * target selections. Every member is a private field with a plain getter and setter and no checks,
 * so any field may be null and setters store references as given. Its recipient type collection
 * uses the enum nested in CommunicationRecipient, and targets, custom attributes and additional
 * recipients are held as whole objects that tie it to the rest of the model.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A customer communication: what is told, when, and to which targets and recipients.
 */
@XmlRootElement
public class Communication {

    private String id;
    private String name;
    private String incidentNumber;
    private String createdBy;
    /**
     * Dates are mutable and the getters return the stored instance, so a caller that changes a
     * returned Date changes this bean too.
     */
    private Date createdOn;
    private String modifiedBy;
    private Date modifiedOn;
    private CommunicationType type;
    private String supportSystemUrl;
    private Date startDate;
    private Date endDate;
    /**
     * The original dates are separate from startDate and endDate; no method here copies one pair
     * into the other, so code that moves the window sets each pair itself.
     */
    private Date originalStartDate;
    private Date originalEndDate;
    /**
     * These three flags are boxed and start null; unboxing one that was never set, as in if
     * (getPublish()), throws NullPointerException.
     */
    private Boolean publish;
    private Boolean internalOnly;
    private Boolean distribute;
    private String subject;
    private String description;
    private String descriptionContentType;
    private String source;
    /**
     * Uses the type enum nested in CommunicationRecipient; it is a collection, so several
     * recipient types can be picked at once, and duplicates pass through unchanged.
     */
    private Collection<CommunicationRecipient.CommunicationRecipientType> communicationRecipientTypes;
    private CommunicationTargets targets;
    private Collection<AttributeValue> customAttributes;
    /**
     * Each additional recipient carries its own brevity and channel and may name this
     * communication through its communicationId.
     */
    private Collection<CommunicationAdditionalRecipient> additionalRecipients;

    /**
     * JAXB needs this public no-argument constructor to create the bean before filling it through
     * the setters; removing it breaks unmarshalling.
     */
    public Communication() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }

    public void setIncidentNumber(String v) {
        this.incidentNumber = v;
    }

    public String getIncidentNumber() {
        return incidentNumber;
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

    public void setType(CommunicationType v) {
        this.type = v;
    }

    public CommunicationType getType() {
        return type;
    }

    public void setSupportSystemUrl(String v) {
        this.supportSystemUrl = v;
    }

    public String getSupportSystemUrl() {
        return supportSystemUrl;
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

    public void setOriginalStartDate(Date v) {
        this.originalStartDate = v;
    }

    public Date getOriginalStartDate() {
        return originalStartDate;
    }

    public void setOriginalEndDate(Date v) {
        this.originalEndDate = v;
    }

    public Date getOriginalEndDate() {
        return originalEndDate;
    }

    public void setPublish(Boolean v) {
        this.publish = v;
    }

    public Boolean getPublish() {
        return publish;
    }

    public void setInternalOnly(Boolean v) {
        this.internalOnly = v;
    }

    public Boolean getInternalOnly() {
        return internalOnly;
    }

    public void setDistribute(Boolean v) {
        this.distribute = v;
    }

    public Boolean getDistribute() {
        return distribute;
    }

    public void setSubject(String v) {
        this.subject = v;
    }

    public String getSubject() {
        return subject;
    }

    public void setDescription(String v) {
        this.description = v;
    }

    public String getDescription() {
        return description;
    }

    public void setDescriptionContentType(String v) {
        this.descriptionContentType = v;
    }

    public String getDescriptionContentType() {
        return descriptionContentType;
    }

    public void setSource(String v) {
        this.source = v;
    }

    public String getSource() {
        return source;
    }

    /**
     * Collection setters keep the caller's collection itself, not a copy, so later changes to it
     * show through the getter.
     */
    public void setCommunicationRecipientTypes(Collection<CommunicationRecipient.CommunicationRecipientType> v) {
        this.communicationRecipientTypes = v;
    }

    public Collection<CommunicationRecipient.CommunicationRecipientType> getCommunicationRecipientTypes() {
        return communicationRecipientTypes;
    }

    public void setTargets(CommunicationTargets v) {
        this.targets = v;
    }

    public CommunicationTargets getTargets() {
        return targets;
    }

    public void setCustomAttributes(Collection<AttributeValue> v) {
        this.customAttributes = v;
    }

    public Collection<AttributeValue> getCustomAttributes() {
        return customAttributes;
    }

    public void setAdditionalRecipients(Collection<CommunicationAdditionalRecipient> v) {
        this.additionalRecipients = v;
    }

    public Collection<CommunicationAdditionalRecipient> getAdditionalRecipients() {
        return additionalRecipients;
    }
}
