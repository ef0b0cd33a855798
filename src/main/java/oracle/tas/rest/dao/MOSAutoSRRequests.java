/*
 * JAXB root for a page of MOS auto-SR requests as MOSAutoSRRequestDAO.fetchRequestsToCreate
 * returns it: the items, whether more follow, and the page's limit and offset.
 */
package oracle.tas.rest.dao;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MOSAutoSRRequests {
    private Collection<MOSAutoSRRequest> items;
    private Boolean hasMore;
    private Long limit;
    private Long offset;

    /**
     * JAXB uses this no-argument constructor when unmarshalling; every field starts null.
     */
    public MOSAutoSRRequests() {
    }

    public void setItems(Collection<MOSAutoSRRequest> v) {
        this.items = v;
    }

    public Collection<MOSAutoSRRequest> getItems() {
        return items;
    }

    public void setHasMore(Boolean v) {
        this.hasMore = v;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setLimit(Long v) {
        this.limit = v;
    }

    public Long getLimit() {
        return limit;
    }

    public void setOffset(Long v) {
        this.offset = v;
    }

    public Long getOffset() {
        return offset;
    }
}
