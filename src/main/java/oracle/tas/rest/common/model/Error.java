/*
 * JAXB root element for error responses. Every String field stays null and httpStatusCode stays 0
 * until set, so whoever builds the response must fill each part it wants reported.
 */
package oracle.tas.rest.common.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of every error response: the HTTP status code and phrase, a URI-form error code, the
 * message, and two optional links.
 */
@XmlRootElement
public class Error {
    /**
     * A primitive int, so it is never absent: when unset it serialises as 0.
     */
    private int httpStatusCode;
    private String httpMessage;
    /**
     * Any string is accepted here; the URI form is not checked.
     */
    private String errorCode;
    private String errorMessage;
    private String relatedLink;
    private String additionalInfoLink;

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getHttpMessage() {
        return httpMessage;
    }

    public void setHttpMessage(String httpMessage) {
        this.httpMessage = httpMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getRelatedLink() {
        return relatedLink;
    }

    public void setRelatedLink(String relatedLink) {
        this.relatedLink = relatedLink;
    }

    public String getAdditionalInfoLink() {
        return additionalInfoLink;
    }

    public void setAdditionalInfoLink(String additionalInfoLink) {
        this.additionalInfoLink = additionalInfoLink;
    }
}
