/*
 * Outcome summary of one bulk load request: the request's id, file name, identity domain and
 * creator, plus six BulkRequestItems for total, skipped, added, deleted, modified and failed
 * lines. Each one pairs a count with an optional list of the lines it counts, so the count can be
 * filled while the list stays null.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Summary of a processed bulk load request, as the report mail shows it.
 */
@XmlRootElement
public class BulkRequestStatus {

    private String id;
    private String filename;
    private String identityDomainName;
    private String createdBy;
    /**
     * The creator is held twice, as createdBy and createdByName, so a report can show a readable
     * name next to the raw value.
     */
    private String createdByName;
    /**
     * Nothing here checks that the five outcome counts add up to total; the code that fills them
     * has to keep them consistent.
     */
    private BulkRequestItems total;
    private BulkRequestItems skipped;
    private BulkRequestItems added;
    private BulkRequestItems deleted;
    private BulkRequestItems modified;
    private BulkRequestItems failures;

    public BulkRequestStatus() {
    }

    /**
     * A count of items and, where listed, the items themselves.
     */
    public static class BulkRequestItems {
        /**
         * count is boxed and set apart from items. It may be non-null while items is null, and it
         * is never recomputed from items.size().
         */
        private Integer count;
        private Collection<BulkRequestItem> items;

        public void setCount(Integer v) {
            this.count = v;
        }

        public Integer getCount() {
            return count;
        }

        public void setItems(Collection<BulkRequestItem> v) {
            this.items = v;
        }

        public Collection<BulkRequestItem> getItems() {
            return items;
        }
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setFilename(String v) {
        this.filename = v;
    }

    public String getFilename() {
        return filename;
    }

    public void setIdentityDomainName(String v) {
        this.identityDomainName = v;
    }

    public String getIdentityDomainName() {
        return identityDomainName;
    }

    public void setCreatedBy(String v) {
        this.createdBy = v;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedByName(String v) {
        this.createdByName = v;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setTotal(BulkRequestItems v) {
        this.total = v;
    }

    public BulkRequestItems getTotal() {
        return total;
    }

    public void setSkipped(BulkRequestItems v) {
        this.skipped = v;
    }

    public BulkRequestItems getSkipped() {
        return skipped;
    }

    public void setAdded(BulkRequestItems v) {
        this.added = v;
    }

    public BulkRequestItems getAdded() {
        return added;
    }

    public void setDeleted(BulkRequestItems v) {
        this.deleted = v;
    }

    public BulkRequestItems getDeleted() {
        return deleted;
    }

    public void setModified(BulkRequestItems v) {
        this.modified = v;
    }

    public BulkRequestItems getModified() {
        return modified;
    }

    public void setFailures(BulkRequestItems v) {
        this.failures = v;
    }

    public BulkRequestItems getFailures() {
        return failures;
    }
}
