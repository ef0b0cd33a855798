/*
 * Describes a communication type as a JAXB root-element bean: names, component type, the detailed
 * and digest notification types, its class, a deprecation flag and the channels it supports. Only
 * hasSupportForChannel does any work, by checking a channel against supportedChannels.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;

/**
 * A communication type: its notification service component and notification types, and the channels it can be sent on.
 */
@XmlRootElement
public class CommunicationType {
    private String id;
    private String name;
    private String displayName;
    private String componentType;
    private String detailedNotificationType;
    private String digestNotificationType;
    /**
     * Linked as a full CommunicationTypeClass object, not by id, so its scope travels with the
     * type.
     */
    private CommunicationTypeClass typeClass;
    /**
     * Boxed Boolean, so a type whose flag was never set reads null; callers treating null as false
     * must do so themselves.
     */
    private Boolean deprecated;
    /**
     * Stored by reference and null until set. hasSupportForChannel reads it on each call, so later
     * changes to this collection change its answers.
     */
    private Collection<CommunicationRecipientChannel> supportedChannels;
    private String canonicalLink;

    public CommunicationType() {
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

    public void setDisplayName(String v) {
        this.displayName = v;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setComponentType(String v) {
        this.componentType = v;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setDetailedNotificationType(String v) {
        this.detailedNotificationType = v;
    }

    public String getDetailedNotificationType() {
        return detailedNotificationType;
    }

    public void setDigestNotificationType(String v) {
        this.digestNotificationType = v;
    }

    public String getDigestNotificationType() {
        return digestNotificationType;
    }

    public void setTypeClass(CommunicationTypeClass v) {
        this.typeClass = v;
    }

    public CommunicationTypeClass getTypeClass() {
        return typeClass;
    }

    public void setDeprecated(Boolean v) {
        this.deprecated = v;
    }

    public Boolean getDeprecated() {
        return deprecated;
    }

    public void setSupportedChannels(Collection<CommunicationRecipientChannel> v) {
        this.supportedChannels = v;
    }

    public Collection<CommunicationRecipientChannel> getSupportedChannels() {
        return supportedChannels;
    }

    public void setCanonicalLink(String v) {
        this.canonicalLink = v;
    }

    public String getCanonicalLink() {
        return canonicalLink;
    }

    /**
     * True when the given channel is one of the supported channels.
     */
    public boolean hasSupportForChannel(CommunicationRecipientChannel channel) {
        // The null check comes first so a type with no channel list answers false instead of
        // throwing NullPointerException. Otherwise contains decides by equals. With
        // supportedChannels null the result is false; with a list holding the given channel it is
        // true.
        return supportedChannels != null && supportedChannels.contains(channel);
    }
}
