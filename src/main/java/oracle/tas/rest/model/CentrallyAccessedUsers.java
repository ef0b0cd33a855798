/*
 * Holds one page of centrally accessed users for a REST response: the items plus hasMore, limit,
 * offset and a canonical link. Each field is set and read only through its matching accessor, and
 * nothing is computed or checked here.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Collection of CentrallyAccessedUser items with its paging values. BaseDAOImpl.setPaginationInfoInPojoCollection and
 * LinksResponseFilter reach setItems, getHasMore/setHasMore, getLimit/setLimit, getOffset/setOffset and
 * setCanonicalLink by reflection.
 */
@XmlRootElement
public class CentrallyAccessedUsers {

    private Collection<CentrallyAccessedUser> items;
    /**
     * Boxed types keep hasMore, limit and offset null until paging values are filled in, so an
     * unset value stays distinct from false or 0.
     */
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public CentrallyAccessedUsers() {
    }

    public void setItems(Collection<CentrallyAccessedUser> v) {
        this.items = v;
    }

    public Collection<CentrallyAccessedUser> getItems() {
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
