/*
 * Generic page of user search results with paging fields and two extra fields that record which
 * data center and host supplied the page. The item type is left to the caller as T, and the class
 * puts no bound on it.
 */
package oracle.tas.rest.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Users returned by one IDM server for an e-mail search, with the data center and host that answered.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdmUsers<T> {
    /**
     * T is erased at run time, so the element type cannot be recovered from an instance of this
     * class and must be known by whoever fills or reads it.
     */
    private Collection<T> items;
    private Boolean hasMore;
    private Long limit;
    private Long offset;
    private String dataCenterId;
    /**
     * Held as a plain string; nothing here checks that it is a well-formed URL.
     */
    private String hostUrl;

    public IdmUsers() {
    }

    public void setItems(Collection<T> v) {
        this.items = v;
    }

    public Collection<T> getItems() {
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

    public void setDataCenterId(String v) {
        this.dataCenterId = v;
    }

    public String getDataCenterId() {
        return dataCenterId;
    }

    public void setHostUrl(String v) {
        this.hostUrl = v;
    }

    public String getHostUrl() {
        return hostUrl;
    }
}
