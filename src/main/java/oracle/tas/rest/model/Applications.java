package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Applications section of an API version. No application type is named by the code, so items are
 * plain objects. Paging setters are reached by reflection (BaseDAOImpl, LinksResponseFilter).
 */
@XmlRootElement
public class Applications {

    private Collection<Object> items;
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public Applications() {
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
