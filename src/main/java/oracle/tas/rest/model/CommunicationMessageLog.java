/*
 * Records the outcome of one message for one recipient: an overall status, separate email, SMS and
 * rendering statuses, status text, the target ids of its batch, the rendered forms, and the
 * subject and description used. It holds whole CommunicationMessage, Communication and
 * CommunicationRecipient objects rather than ids. All members are plain accessors without checks.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * What was sent to one recipient for one message, on each channel.
 */
@XmlRootElement
public class CommunicationMessageLog {

    private String id;
    private CommunicationMessage message;
    private Communication communication;
    private CommunicationRecipient recipient;
    /**
     * Overall and per-channel statuses are independent fields; nothing here derives status from
     * statusEmail, statusSms or statusRendering, so each is set on its own.
     */
    private MessageLogStatus status;
    private MessageLogStatus statusEmail;
    private MessageLogStatus statusSms;
    private MessageLogStatus statusRendering;
    private String statusMessage;
    private Collection<String> batchTargetIds;
    /**
     * Renderings can be turned into stored bytes by CommunicationMessageRendering.toBLOB, which
     * writes them as a JSON array.
     */
    private Collection<CommunicationMessageRendering> renderings;
    /**
     * Subject and description here are the log's own values, separate from those in message and
     * communication, so the sent text can differ from the message's.
     */
    private String subject;
    private String description;
    private String descriptionContentType;

    /**
     * JAXB needs this public no-argument constructor to build the bean before filling it.
     */
    public CommunicationMessageLog() {
    }

    /**
     * All four status fields use this one enum, so a value added here becomes valid for each of
     * them.
     */
    public static enum MessageLogStatus {
        PROCESSED, PAYLOAD_PROCESSED, FAILED
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setMessage(CommunicationMessage v) {
        this.message = v;
    }

    public CommunicationMessage getMessage() {
        return message;
    }

    public void setCommunication(Communication v) {
        this.communication = v;
    }

    public Communication getCommunication() {
        return communication;
    }

    public void setRecipient(CommunicationRecipient v) {
        this.recipient = v;
    }

    public CommunicationRecipient getRecipient() {
        return recipient;
    }

    public void setStatus(MessageLogStatus v) {
        this.status = v;
    }

    public MessageLogStatus getStatus() {
        return status;
    }

    public void setStatusEmail(MessageLogStatus v) {
        this.statusEmail = v;
    }

    public MessageLogStatus getStatusEmail() {
        return statusEmail;
    }

    public void setStatusSms(MessageLogStatus v) {
        this.statusSms = v;
    }

    public MessageLogStatus getStatusSms() {
        return statusSms;
    }

    public void setStatusRendering(MessageLogStatus v) {
        this.statusRendering = v;
    }

    public MessageLogStatus getStatusRendering() {
        return statusRendering;
    }

    public void setStatusMessage(String v) {
        this.statusMessage = v;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setBatchTargetIds(Collection<String> v) {
        this.batchTargetIds = v;
    }

    public Collection<String> getBatchTargetIds() {
        return batchTargetIds;
    }

    public void setRenderings(Collection<CommunicationMessageRendering> v) {
        this.renderings = v;
    }

    public Collection<CommunicationMessageRendering> getRenderings() {
        return renderings;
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
}
