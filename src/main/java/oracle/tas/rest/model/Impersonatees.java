/*
 * Pages ImpersonationGrant items under the same hasMore, limit, offset and canonical-link frame as
 * the package's other list types. Despite the class name, each item is a whole grant, so the
 * impersonatee itself is reached through each grant's getImpersonatee.
 */
package oracle.tas.rest.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Impersonatees {
    private Collection<ImpersonationGrant> items;
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public Impersonatees() {
    }

    public void setItems(Collection<ImpersonationGrant> v) {
        this.items = v;
    }

    public Collection<ImpersonationGrant> getItems() {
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
