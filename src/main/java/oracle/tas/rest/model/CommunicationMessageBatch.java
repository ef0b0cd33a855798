/*
 * Tracks one numbered batch of a message while it is processed: its outcome and status text, the
 * message logs handled so far, and counters for step durations and for email and SMS posts.
 * Callers add to the counters through the inc methods and to the log list through its getter, read
 * the totals, then call resetAggregatedValues to begin the next round with id, message, batch
 * number and status kept.
 */
package oracle.tas.rest.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One batch of recipients of a message, as the sender task processes it. Besides the status, the
 * batch gathers the message logs processed and the time spent in each step since the last write;
 * updateMessageBatch writes them, then resetAggregatedValues starts a new round.
 */
public class CommunicationMessageBatch {

    public static enum MessageBatchStatus {
        PROCESSED, FAILED
    }

    private String id;
    private String messageId;
    private Long batchNumber;
    private MessageBatchStatus status;
    private String statusMessage;
    /**
     * Starts as an empty list so logs can be added through the getter without a set first;
     * setProcessedMessageLogs(null) would make that fail until the next reset.
     */
    private Collection<CommunicationMessageLog> processedMessageLogs = new ArrayList<CommunicationMessageLog>();

    /**
     * Primitive longs start at 0 and change only through the inc methods and the reset, since no
     * setter exists for them. A negative argument lowers a total, and += wraps around silently
     * past Long.MAX_VALUE.
     */
    private long findTargetsElapsed;
    private long findServiceInstancesElapsed;
    private long findRecipientsElapsed;
    private long getDataCenterElapsed;
    private long getCommunicationElapsed;
    private long getCommunicationMessageElapsed;
    private long getCommunicationTypeElapsed;
    private long buildPayloadElapsed;
    /**
     * Post counts sit beside their elapsed totals, so an average per post is emailElapsed /
     * emailPostCount, e.g. 300 / 3 = 100; check the count for 0 before dividing.
     */
    private long emailPostCount;
    private long emailElapsed;
    private long smsPostCount;
    private long smsElapsed;
    private long renderingElapsed;

    public CommunicationMessageBatch() {
    }

    /**
     * Adds text to the status message; a null message becomes the text itself.
     */
    public void appendStatusMessage(String s) {
        // No separator is added: null then "a" gives "a", and a further "b" gives "ab". A null
        // argument leaves null when nothing was stored yet, but appends the text "null" to an
        // existing message.
        statusMessage = (statusMessage == null) ? s : statusMessage + s;
    }

    /**
     * Called once the gathered values are written: empties the processed logs and sets every
     * counter back to 0. Id, message, batch number, status and status message stay.
     */
    public void resetAggregatedValues() {
        // A new list instead of clear(), so a collection fetched earlier through the getter keeps
        // its logs for whoever still holds it.
        processedMessageLogs = new ArrayList<CommunicationMessageLog>();
        findTargetsElapsed = 0;
        findServiceInstancesElapsed = 0;
        findRecipientsElapsed = 0;
        getDataCenterElapsed = 0;
        getCommunicationElapsed = 0;
        getCommunicationMessageElapsed = 0;
        getCommunicationTypeElapsed = 0;
        buildPayloadElapsed = 0;
        emailPostCount = 0;
        emailElapsed = 0;
        smsPostCount = 0;
        smsElapsed = 0;
        renderingElapsed = 0;
    }

    /**
     * Adds to the running total rather than replacing it, so a step's time can be added several
     * times within one round.
     */
    public void incFindTargetsElapsed(long v) {
        findTargetsElapsed += v;
    }

    public void incFindServiceInstancesElapsed(long v) {
        findServiceInstancesElapsed += v;
    }

    public void incFindRecipientsElapsed(long v) {
        findRecipientsElapsed += v;
    }

    public void incGetDataCenterElapsed(long v) {
        getDataCenterElapsed += v;
    }

    public void incGetCommunicationElapsed(long v) {
        getCommunicationElapsed += v;
    }

    public void incGetCommunicationMessageElapsed(long v) {
        getCommunicationMessageElapsed += v;
    }

    public void incGetCommunicationTypeElapsed(long v) {
        getCommunicationTypeElapsed += v;
    }

    public void incBuildPayloadElapsed(long v) {
        buildPayloadElapsed += v;
    }

    public void incEmailPostCount(long v) {
        emailPostCount += v;
    }

    public void incEmailElapsed(long v) {
        emailElapsed += v;
    }

    public void incSmsPostCount(long v) {
        smsPostCount += v;
    }

    public void incSmsElapsed(long v) {
        smsElapsed += v;
    }

    public void incRenderingElapsed(long v) {
        renderingElapsed += v;
    }

    public long getFindTargetsElapsed() {
        return findTargetsElapsed;
    }

    public long getFindServiceInstancesElapsed() {
        return findServiceInstancesElapsed;
    }

    public long getFindRecipientsElapsed() {
        return findRecipientsElapsed;
    }

    public long getGetDataCenterElapsed() {
        return getDataCenterElapsed;
    }

    public long getGetCommunicationElapsed() {
        return getCommunicationElapsed;
    }

    public long getGetCommunicationMessageElapsed() {
        return getCommunicationMessageElapsed;
    }

    public long getGetCommunicationTypeElapsed() {
        return getCommunicationTypeElapsed;
    }

    public long getBuildPayloadElapsed() {
        return buildPayloadElapsed;
    }

    public long getEmailPostCount() {
        return emailPostCount;
    }

    public long getEmailElapsed() {
        return emailElapsed;
    }

    public long getSmsPostCount() {
        return smsPostCount;
    }

    public long getSmsElapsed() {
        return smsElapsed;
    }

    public long getRenderingElapsed() {
        return renderingElapsed;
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

    /**
     * Boxed, so the batch number is null until set.
     */
    public void setBatchNumber(Long v) {
        this.batchNumber = v;
    }

    public Long getBatchNumber() {
        return batchNumber;
    }

    public void setStatus(MessageBatchStatus v) {
        this.status = v;
    }

    public MessageBatchStatus getStatus() {
        return status;
    }

    public void setStatusMessage(String v) {
        this.statusMessage = v;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setProcessedMessageLogs(Collection<CommunicationMessageLog> v) {
        this.processedMessageLogs = v;
    }

    public Collection<CommunicationMessageLog> getProcessedMessageLogs() {
        return processedMessageLogs;
    }
}
