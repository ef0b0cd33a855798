package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service instances of one notification; hasMore says that more instances than sent exist.
 */
@XmlRootElement
public class GenericServiceInstances {
    private Collection<GenericServiceInstance> items;
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public GenericServiceInstances() {
    }

    /**
     * Keeps the given collection itself, so that callers add to it through getItems().
     */
    public GenericServiceInstances(Collection<GenericServiceInstance> v) {
        items = v;
    }

    public void setItems(Collection<GenericServiceInstance> v) {
        this.items = v;
    }

    public Collection<GenericServiceInstance> getItems() {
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
