/*
 * Stores one delivery preference: brevity and channel for a single CommunicationTypeClass, tied to
 * a recipient and an enrollment by id. The same type fills CommunicationRecipient's default list
 * and an enrollment's own list, and all fields are plain accessors.
 */
package oracle.tas.rest.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Brevity and channel a recipient chose for one communication type class.
 */
@XmlRootElement
public class CommunicationRecipientDeliveryPreference {
    private String id;
    private String recipientId;
    /**
     * Recipient and enrollment ids are independent; setting one neither fills nor checks the
     * other.
     */
    private String enrollmentId;
    private CommunicationTypeClass typeClass;
    private CommunicationRecipient.CommunicationRecipientBrevity brevity;
    /**
     * Channel reuses CommunicationRecipientChannel, so hasEmail and hasSms can be asked of it
     * directly.
     */
    private CommunicationRecipient.CommunicationRecipientChannel channel;

    /**
     * JAXB needs this public no-argument constructor to build the bean.
     */
    public CommunicationRecipientDeliveryPreference() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setRecipientId(String v) {
        this.recipientId = v;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setEnrollmentId(String v) {
        this.enrollmentId = v;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public void setTypeClass(CommunicationTypeClass v) {
        this.typeClass = v;
    }

    public CommunicationTypeClass getTypeClass() {
        return typeClass;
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
}
