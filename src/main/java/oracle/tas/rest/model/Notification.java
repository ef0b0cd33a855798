/*
 * Carries one notification as a mutable bean: an id, an event type, a status, description and
 * details texts, a start and end time, and the entities it concerns. Event type and status are
 * plain strings, so any value passes through without being checked against a fixed set.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A TAS event (outage, maintenance, ...). The status is a plain string such as ACTIVE or DELETED.
 */
@XmlRootElement
public class Notification {
    private String id;
    private String eventType;
    /**
     * Readers compare it as a string, so spelling and case matter, and no enum rejects an unknown
     * value.
     */
    private String status;
    private String description;
    private String details;
    /**
     * No ordering of startTime against endTime is enforced.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Null until set; the setter keeps the caller's collection reference rather than a copy.
     */
    private Collection<NotificationEntity> entities;

    public Notification() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setEventType(String v) {
        this.eventType = v;
    }

    public String getEventType() {
        return eventType;
    }

    public void setStatus(String v) {
        this.status = v;
    }

    public String getStatus() {
        return status;
    }

    public void setDescription(String v) {
        this.description = v;
    }

    public String getDescription() {
        return description;
    }

    public void setDetails(String v) {
        this.details = v;
    }

    public String getDetails() {
        return details;
    }

    public void setStartTime(Date v) {
        this.startTime = v;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date v) {
        this.endTime = v;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEntities(Collection<NotificationEntity> v) {
        this.entities = v;
    }

    public Collection<NotificationEntity> getEntities() {
        return entities;
    }
}
