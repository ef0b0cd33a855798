/*
 * Bean of untyped items plus the paging fields hasMore, limit, offset and canonicalLink, in the
 * same shape as the other paged bodies of this package.
 */
package oracle.tas.rest.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A section of an API version; only its paging frame is used by this module.
 */
@XmlRootElement
public class ServiceComponentSettings {
    /**
     * When read, Jackson turns each JSON element into a map, list, string, number or boolean,
     * since no typed model is bound to Object.
     */
    private Collection<Object> items;
    /**
     * There is no ignoreUnknown here, so with Jackson's default settings an extra top-level key in
     * input fails to read. Null paging values are omitted from output.
     */
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public ServiceComponentSettings() {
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
