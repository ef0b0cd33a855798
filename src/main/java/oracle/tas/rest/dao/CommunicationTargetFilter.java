/*
 * Search criteria for CommunicationTargetDAO.findTargets: a target id, a message id and a service
 * id, each a String that stays null until its setter runs.
 */
package oracle.tas.rest.dao;

public class CommunicationTargetFilter {
    private String id;
    private String messageId;
    private String serviceId;

    public CommunicationTargetFilter() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setMessageId(String v) {
        this.messageId = v;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setServiceId(String v) {
        this.serviceId = v;
    }

    public String getServiceId() {
        return serviceId;
    }
}
