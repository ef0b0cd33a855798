/*
 * Holds one page of data centers and its paging values in a JAXB root-element bean. It stores and
 * returns fields and does nothing else.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One page of the DataCenter items; BaseDAOImpl.setPaginationInfoInPojoCollection fills items and paging by reflection.
 */
@XmlRootElement
public class DataCenters {
    /**
     * The given collection is stored, not copied, and stays null until set.
     */
    private Collection<DataCenter> items;
    /**
     * Boxed, so it reads null until set.
     */
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String canonicalLink;

    public DataCenters() {
    }

    public void setItems(Collection<DataCenter> v) {
        this.items = v;
    }

    public Collection<DataCenter> getItems() {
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
