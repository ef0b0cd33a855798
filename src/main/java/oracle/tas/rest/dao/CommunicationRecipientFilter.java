/*
 * Search criteria for CommunicationRecipientDAO.find: a message id and a batch number, both null
 * until set; the Long lets the batch stay unset.
 */
package oracle.tas.rest.dao;

public class CommunicationRecipientFilter {
    private String messageId;
    private Long batchNumber;

    public CommunicationRecipientFilter() {
    }

    public void setMessageId(String v) {
        this.messageId = v;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setBatchNumber(Long v) {
        this.batchNumber = v;
    }

    public Long getBatchNumber() {
        return batchNumber;
    }
}
