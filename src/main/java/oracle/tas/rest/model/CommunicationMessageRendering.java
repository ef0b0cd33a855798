package oracle.tas.rest.model;

import java.io.IOException;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * One rendered form of a message (content type, subject and body).
 */
@XmlRootElement
public class CommunicationMessageRendering {

    private String contentType;
    private String subject;
    private String data;

    public CommunicationMessageRendering() {
    }

    /**
     * The bytes stored for a message log's renderings: the collection as a JSON array of
     * {contentType, subject, data} objects, in UTF-8.
     */
    public static byte[] toBLOB(Collection<CommunicationMessageRendering> renderings) {
        try {
            return new ObjectMapper().writeValueAsBytes(renderings);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize renderings", e);
        }
    }

    public void setContentType(String v) {
        this.contentType = v;
    }

    public String getContentType() {
        return contentType;
    }

    public void setSubject(String v) {
        this.subject = v;
    }

    public String getSubject() {
        return subject;
    }

    public void setData(String v) {
        this.data = v;
    }

    public String getData() {
        return data;
    }
}
