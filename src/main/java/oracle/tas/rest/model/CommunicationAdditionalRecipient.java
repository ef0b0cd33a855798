/*
 * Describes one extra recipient named by address instead of by account: email and SMS addresses,
 * name parts, its own brevity and channel, and the ids of what it belongs to. Every field is a
 * JAXB-bound property set and read through plain accessors, and each starts null.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A recipient named directly on a target, communication or message (the first id set of these three).
 */
@XmlRootElement
public class CommunicationAdditionalRecipient {

    private String emailAddress;
    private String smsAddress;
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Brevity and channel reuse CommunicationRecipient's nested enums, so channel.hasEmail() and
     * hasSms() apply; EMAIL_SMS answers true to both, NONE to neither.
     */
    private CommunicationRecipient.CommunicationRecipientBrevity brevity;
    private CommunicationRecipient.CommunicationRecipientChannel channel;
    /**
     * The three owner ids are independent fields; setting one never clears the others, so a caller
     * switching owner must null the old id itself.
     */
    private String targetId;
    private String communicationId;
    private String messageId;

    /**
     * JAXB needs this public no-argument constructor to build the bean before filling it.
     */
    public CommunicationAdditionalRecipient() {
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

    public void setBrevity(CommunicationRecipient.CommunicationRecipientBrevity v) {
        this.brevity = v;
    }

    public CommunicationRecipient.CommunicationRecipientBrevity getBrevity() {
        return brevity;
    }

    public void setChannel(CommunicationRecipient.CommunicationRecipientChannel v) {
        this.channel = v;
    }

    public CommunicationRecipient.CommunicationRecipientChannel getChannel() {
        return channel;
    }

    public void setTargetId(String v) {
        this.targetId = v;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setCommunicationId(String v) {
        this.communicationId = v;
    }

    public String getCommunicationId() {
        return communicationId;
    }

    public void setMessageId(String v) {
        this.messageId = v;
    }

    public String getMessageId() {
        return messageId;
    }
}
