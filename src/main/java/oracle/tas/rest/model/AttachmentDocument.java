/*
 * Metadata and content of one document that belongs to an attachment. attachmentId ties it to its
 * Attachment. The content is an InputStream held next to the name, language, content type and
 * creation fields.
 */
package oracle.tas.rest.model;

import java.io.InputStream;
import java.util.Date;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A document of an attachment. Its data stream is not part of the XML body.
 */
@XmlRootElement
public class AttachmentDocument {

    private String id;
    private String attachmentId;
    private String name;
    /**
     * The stream is only held here; nothing in this class reads or closes it.
     */
    private InputStream data;
    private String language;
    /**
     * contentType describes the format of the stream held in data.
     */
    private String contentType;
    private String createdBy;
    private Date createdOn;

    public AttachmentDocument() {
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setAttachmentId(String v) {
        this.attachmentId = v;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getName() {
        return name;
    }

    public void setData(InputStream v) {
        this.data = v;
    }

    @XmlTransient
    public InputStream getData() {
        return data;
    }

    public void setLanguage(String v) {
        this.language = v;
    }

    public String getLanguage() {
        return language;
    }

    public void setContentType(String v) {
        this.contentType = v;
    }

    public String getContentType() {
        return contentType;
    }

    public void setCreatedBy(String v) {
        this.createdBy = v;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedOn(Date v) {
        this.createdOn = v;
    }

    public Date getCreatedOn() {
        return createdOn;
    }
}
