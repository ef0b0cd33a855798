/*
 * Builds the request body for the bulk-load report notification. The constructor copies a
 * BulkRequestStatus into a BulkLoadReportData summary with per-entry EntryFailure records, and
 * attaches a fixed list of three email BulkLoadRecipient targets. The nested classes are plain
 * bean holders with no-argument constructors and getter/setter pairs, marked for JAXB, and
 * NotificationClient posts an instance as a JSON body. All state is set once in the constructor,
 * and nothing later checks the counters against the failure list.
 */
package oracle.tas.rest.common.service.bulkLoad.restclient;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.tas.rest.model.BulkRequestItem;
import oracle.tas.rest.model.BulkRequestStatus;

@XmlRootElement
public class NotificationRequestBody
{
    /**
     * Set from batch.getId() by the mapping constructor; the no-argument constructor leaves it
     * null until setRequestId is called.
     */
    private String requestId;
    private BulkLoadReportData data;
    private List<BulkLoadRecipient> recipients;
    /**
     * Starts as true for every instance and has only a getter, so no code in this class changes
     * it.
     */
    private Boolean useCloudPortalPreference = true;

    /**
     * No-argument constructor for the serializer; it leaves every field except
     * useCloudPortalPreference null.
     */
    public NotificationRequestBody() {

    }

    /**
     * Maps one batch into the body; batch and each of getTotal, getSkipped, getAdded, getDeleted,
     * getModified and getFailures must be non-null, since they are dereferenced without checks and
     * a null throws NullPointerException.
     */
    public NotificationRequestBody(BulkRequestStatus batch) {
        this.requestId = batch.getId();

        BulkLoadReportData blrd = new BulkLoadReportData();
        blrd.setFileName(batch.getFilename());
        blrd.setIdDomainName(batch.getIdentityDomainName());    
        blrd.setTotalOperations(batch.getTotal().getCount());
        // The failed count comes from the skipped counter, not from the size of the failure list,
        // so the two numbers can differ.
        blrd.setFailed(batch.getSkipped().getCount());
        blrd.setTotalAdded(batch.getAdded().getCount());
        blrd.setTotalDeleted(batch.getDeleted().getCount());
        blrd.setTotalModified(batch.getModified().getCount());
        
        // With a null or empty item list, setFailures is never called and the report's failures
        // stay null rather than becoming an empty list.
        if (batch.getFailures().getItems() != null && batch.getFailures().getItems().size() > 0) {
            List<EntryFailure> failures = new ArrayList<EntryFailure>();
            for (BulkRequestItem e : batch.getFailures().getItems()) {
                EntryFailure ef = new EntryFailure();
                ef.setIndex(e.getIndex());
                ef.setItem(e.getEntryString());
                // An error string is set only when the first error has a non-empty code; for
                // example a code of "E1:2;E3:4" becomes "E1.2". Entries without such a code keep
                // errors null but are still added with their index and text.
                if (e.getErrors() != null && !e.getErrors().isEmpty() && 
                        e.getErrors().listIterator().next().getErrorCode() != null && !e.getErrors().listIterator().next().getErrorCode().isEmpty()) {
                    // keep only the first error code and report it with dots instead of colons
                    ef.setErrors(e.getErrors().listIterator().next().getErrorCode().split(";")[0].replace(":", "."));
                }
                failures.add(ef);
            }

            blrd.setFailures(failures);
        }
        
        this.data = blrd;

        // Three email recipients are added in a fixed order: two addressed by role within the
        // batch's identity domain, then one addressed directly to the batch creator.
        this.recipients = new ArrayList<BulkLoadRecipient>();
        BulkLoadRecipient r = new BulkLoadRecipient();
        r.setChannelType("EMAIL");
        r.setRole(new BulkLoadRecipient.BulkLoadRecipientRole("TenantAdminGroup", batch.getIdentityDomainName()));
        this.recipients.add(r);
        
        r = new BulkLoadRecipient();
        r.setChannelType("EMAIL");
        r.setRole(new BulkLoadRecipient.BulkLoadRecipientRole("FAAdministrator", batch.getIdentityDomainName()));
        this.recipients.add(r);

        r = new BulkLoadRecipient();
        r.setChannelType("EMAIL");
        // This recipient carries no role; it is addressed by the createdBy value, with
        // createdByName as its display name.
        r.setEmailAddress(batch.getCreatedBy());
        r.setDisplayName(batch.getCreatedByName());
        this.recipients.add(r);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setData(BulkLoadReportData data) {
        this.data = data;
    }

    public BulkLoadReportData getData() {
        return data;
    }

    public void setRecipients(List<BulkLoadRecipient> recipients) {
        this.recipients = recipients;
    }

    public List<BulkLoadRecipient> getRecipients() {
        return recipients;
    }

    public Boolean getUseCloudPortalPreference() {
        return useCloudPortalPreference;
    }


    /**
     * Summary counters and failures for one bulk load; the mapping constructor fills fileName,
     * idDomainName, the four total counters, failed and failures, while processed, added, deleted
     * and modified stay null unless their setters are called.
     */
    @XmlRootElement
    public static class BulkLoadReportData {
        private String fileName;
        private String idDomainName;
        private Integer totalOperations;
        private Integer totalAdded;
        private Integer totalModified;
        private Integer totalDeleted;
        private Integer failed;
        private Integer processed;
        private Integer added;
        private Integer deleted;
        private Integer modified;

        public void setTotalAdded(Integer totalAdded) {
            this.totalAdded = totalAdded;
        }

        public Integer getTotalAdded() {
            return totalAdded;
        }

        public void setTotalModified(Integer totalModified) {
            this.totalModified = totalModified;
        }

        public Integer getTotalModified() {
            return totalModified;
        }

        public void setTotalDeleted(Integer totalDeleted) {
            this.totalDeleted = totalDeleted;
        }

        public Integer getTotalDeleted() {
            return totalDeleted;
        }

        public void setProcessed(Integer processed) {
            this.processed = processed;
        }

        public Integer getProcessed() {
            return processed;
        }

        public void setAdded(Integer added) {
            this.added = added;
        }

        public Integer getAdded() {
            return added;
        }

        public void setDeleted(Integer deleted) {
            this.deleted = deleted;
        }

        public Integer getDeleted() {
            return deleted;
        }

        public void setModified(Integer modified) {
            this.modified = modified;
        }

        public Integer getModified() {
            return modified;
        }
        /**
         * Holds the per-entry failures; null when the batch reported none.
         */
        private List<EntryFailure> failures;


        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setIdDomainName(String idDomainName) {
            this.idDomainName = idDomainName;
        }

        public String getIdDomainName() {
            return idDomainName;
        }

        public void setTotalOperations(Integer totalOperations) {
            this.totalOperations = totalOperations;
        }

        public Integer getTotalOperations() {
            return totalOperations;
        }

        public void setFailed(Integer failed) {
            this.failed = failed;
        }

        public Integer getFailed() {
            return failed;
        }
        
        public void setFailures(List<EntryFailure> failures) {
            this.failures = failures;
        }

        public List<EntryFailure> getFailures() {
            return failures;
        }
    }
    
    /**
     * One failed input entry: its index and raw entry string from the batch, plus at most one
     * rewritten error code; both constructors are package-private, so only code in this package
     * can create one.
     */
    @XmlRootElement
    public static class EntryFailure {
        private String item;
        private String errors;
        private Integer index;
        
        EntryFailure() {
        }
        
        EntryFailure(Integer index, String item, String errors) {
            this.item = item;
            this.errors = errors;
            this.index = index;
        }
        
        public void setItem(String item) {
            this.item = item;
        }

        public String getItem() {
            return item;
        }

        public void setErrors(String errors) {
            this.errors = errors;
        }

        public String getErrors() {
            return errors;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public Integer getIndex() {
            return index;
        }

    }

    /**
     * A notification target; the mapping constructor fills either role or emailAddress, never
     * both, and always sets channelType to "EMAIL".
     */
    @XmlRootElement
    public static class BulkLoadRecipient {        
        private String channelType;
        private String emailAddress;
        private BulkLoadRecipientRole role;
        private String displayName;
        
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        
        public void setChannelType(String channelType) {
            this.channelType = channelType;
        }

        public String getChannelType() {
            return channelType;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setRole(BulkLoadRecipientRole role) {
            this.role = role;
        }

        public BulkLoadRecipientRole getRole() {
            return role;
        }

        /**
         * Pairs a role name with the identity domain it belongs to; NotificationRequestBody builds
         * it through the two-argument constructor, and the field domainRolename is reached through
         * getDomainRoleName and setDomainRoleName.
         */
        @XmlRootElement
        public static class BulkLoadRecipientRole {
            private String domainRolename;
            private String idDomainName;


            public void setIdDomainName(String domainName) {
                this.idDomainName = domainName;
            }

            public String getIdDomainName() {
                return idDomainName;
            }

            
            public BulkLoadRecipientRole() {
            }
            
            public BulkLoadRecipientRole(String name, String domainName) {
                domainRolename = name;
                idDomainName = domainName;
            }

            public void setDomainRoleName(String domainRolename) {
                this.domainRolename = domainRolename;
            }

            public String getDomainRoleName() {
                return domainRolename;
            }
        }
    }



}
