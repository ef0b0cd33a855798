/*
 * Carries one message of a communication as a JAXB bean: its parent communication id, status,
 * scheduled date, content, flags and recipient selection. It repeats much of Communication's shape
 * (type, flags, subject, description, recipient types, targets, additional recipients) but has a
 * single scheduledDate instead of a start and end window. All members are plain fields behind
 * getters and setters with no checks.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One message of a communication, sent to its recipients in batches.
 */
@XmlRootElement
public class CommunicationMessage {

    private String id;
    /**
     * Refers to the parent by id only, unlike CommunicationMessageLog, which holds whole message
     * and communication objects; loading the parent is a separate step.
     */
    private String communicationId;
    private String createdBy;
    private Date createdOn;
    /**
     * Null on a new instance; a reader must not assume PENDING until it has been set.
     */
    private MessageStatus status;
    /**
     * Date is mutable and the getter hands out the stored instance, so changing it alters this
     * message's schedule.
     */
    private Date scheduledDate;
    private String subject;
    private String description;
    private String descriptionContentType;
    private CommunicationType type;
    private Boolean internalOnly;
    /**
     * Boxed flags start null, so unboxing one that was never set throws NullPointerException.
     */
    private Boolean publish;
    private Boolean distribute;
    private String source;
    private Collection<CommunicationRecipient.CommunicationRecipientType> communicationRecipientTypes;
    private CommunicationTargets targets;
    /**
     * Each additional recipient may point back here through its messageId; the list is stored as
     * given, not copied.
     */
    private Collection<CommunicationAdditionalRecipient> additionalRecipients;

    public CommunicationMessage() {
    }

    /**
     * The enum holds no transition rules: setStatus accepts a move from any value to any other,
     * for example FAILED back to PENDING.
     */
    public static enum MessageStatus {
        PENDING, PROCESSED, FAILED
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setCommunicationId(String v) {
        this.communicationId = v;
    }

    public String getCommunicationId() {
        return communicationId;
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

    public void setStatus(MessageStatus v) {
        this.status = v;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setScheduledDate(Date v) {
        this.scheduledDate = v;
    }

    public Date getScheduledDate() {
        return scheduledDate;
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

    public void setType(CommunicationType v) {
        this.type = v;
    }

    public CommunicationType getType() {
        return type;
    }

    public void setInternalOnly(Boolean v) {
        this.internalOnly = v;
    }

    public Boolean getInternalOnly() {
        return internalOnly;
    }

    public void setPublish(Boolean v) {
        this.publish = v;
    }

    public Boolean getPublish() {
        return publish;
    }

    public void setDistribute(Boolean v) {
        this.distribute = v;
    }

    public Boolean getDistribute() {
        return distribute;
    }

    public void setSource(String v) {
        this.source = v;
    }

    public String getSource() {
        return source;
    }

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

    public void setAdditionalRecipients(Collection<CommunicationAdditionalRecipient> v) {
        this.additionalRecipients = v;
    }

    public Collection<CommunicationAdditionalRecipient> getAdditionalRecipients() {
        return additionalRecipients;
    }
}
