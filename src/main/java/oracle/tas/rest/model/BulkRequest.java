/*
 * Bulk load request as exchanged in XML: header fields that identify and describe it, plus a
 * collection of BulkRequestItem entries that each hold one line and its errors.
 */
package oracle.tas.rest.model;

import java.util.Collection;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A bulk load request: the header (descriptor) and one page of its entries. hasMore tells that further
 * entries remain to be fetched.
 */
@XmlRootElement
public class BulkRequest {

    private String id;
    private String contentType;
    private String descriptor;
    /**
     * isFederated is boxed, so null (not given) is different from false.
     */
    private Boolean isFederated;
    private String idDomainName;
    private String serviceInstanceName;
    /**
     * The size of entries is the page size, not the request's total. A caller that needs every
     * line keeps fetching while hasMore is true.
     */
    private Collection<BulkRequestItem> entries;
    private Boolean hasMore;

    public BulkRequest() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setContentType(String v) {
        this.contentType = v;
    }

    public String getContentType() {
        return contentType;
    }

    public void setDescriptor(String v) {
        this.descriptor = v;
    }

    public String getDescriptor() {
        return descriptor;
    }

    /**
     * JAXB derives the property name from getIsFederated and setIsFederated, so the XML element is
     * named isFederated.
     */
    public void setIsFederated(Boolean v) {
        this.isFederated = v;
    }

    public Boolean getIsFederated() {
        return isFederated;
    }

    public void setIdDomainName(String v) {
        this.idDomainName = v;
    }

    public String getIdDomainName() {
        return idDomainName;
    }

    public void setServiceInstanceName(String v) {
        this.serviceInstanceName = v;
    }

    public String getServiceInstanceName() {
        return serviceInstanceName;
    }

    public void setEntries(Collection<BulkRequestItem> v) {
        this.entries = v;
    }

    public Collection<BulkRequestItem> getEntries() {
        return entries;
    }

    public void setHasMore(Boolean v) {
        this.hasMore = v;
    }

    public Boolean getHasMore() {
        return hasMore;
    }
}
