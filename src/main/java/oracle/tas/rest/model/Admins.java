/*
 * Holds one page of Admin items for a JAXB response, with the paging values and canonical link
 * kept next to it.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Collection of Admin items with its paging values. BaseDAOImpl.setPaginationInfoInPojoCollection and
 * LinksResponseFilter reach setItems, getHasMore/setHasMore, getLimit/setLimit, getOffset/setOffset and
 * setCanonicalLink by reflection.
 */
@XmlRootElement
public class Admins {

    /**
     * items stays null until setItems is called, so readers check for null before walking it.
     */
    private Collection<Admin> items;
    /**
     * hasMore, limit and offset are boxed, so they stay null until paging info is set, and JAXB
     * leaves null values out of the XML.
     */
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public Admins() {
    }

    public void setItems(Collection<Admin> v) {
        this.items = v;
    }

    public Collection<Admin> getItems() {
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
