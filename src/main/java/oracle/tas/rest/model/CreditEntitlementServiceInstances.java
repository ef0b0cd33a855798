package oracle.tas.rest.model;

import java.util.ArrayList;
import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One page of credit entitlement service instances; BaseDAOImpl.setPaginationInfoInPojoCollection fills items and paging by reflection.
 */
@XmlRootElement
public class CreditEntitlementServiceInstances {
    private Collection<CreditEntitlementServiceInstance> items;
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public CreditEntitlementServiceInstances() {
    }

    /**
     * Copies the given list into a new one that can grow, so callers may add to getItems().
     */
    public CreditEntitlementServiceInstances(Collection<CreditEntitlementServiceInstance> v) {
        items = new ArrayList<CreditEntitlementServiceInstance>(v);
    }

    public void setItems(Collection<CreditEntitlementServiceInstance> v) {
        this.items = v;
    }

    public Collection<CreditEntitlementServiceInstance> getItems() {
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

    public void setCanonicalLink(String v) {
        this.canonicalLink = v;
    }

    public String getCanonicalLink() {
        return canonicalLink;
    }
}
