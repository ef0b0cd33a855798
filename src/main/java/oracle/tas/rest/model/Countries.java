/*
 * Holds one page of countries and its paging values in a JAXB root-element bean, with plain
 * accessors and no checks.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One page of the countries; BaseDAOImpl.setPaginationInfoInPojoCollection fills items and paging by reflection.
 */
@XmlRootElement
public class Countries {
    /**
     * Typed as Collection of Object, so any element is accepted and callers must cast what they
     * read. Kept by reference and null until set.
     */
    private Collection<Object> items;
    /**
     * Boxed; null until set rather than false.
     */
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public Countries() {
    }

    public void setItems(Collection<Object> v) {
        this.items = v;
    }

    public Collection<Object> getItems() {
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
