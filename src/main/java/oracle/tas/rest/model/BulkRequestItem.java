/*
 * One line of a bulk load request, with the errors found for it, in a form JAXB can bind.
 */
package oracle.tas.rest.model;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One line of a bulk load request, with the errors its processing gave.
 */
@XmlRootElement
public class BulkRequestItem {

    /**
     * index is boxed, so it may be null when it was never set.
     */
    private Integer index;
    private String entryString;
    /**
     * errors can be null as well as empty, so readers check both before walking it.
     */
    private List<BulkRequestItemError> errors;

    public BulkRequestItem() {
    }

    /**
     * Each error carries only a code string; no message text is held.
     */
    public static class BulkRequestItemError {
        private String errorCode;

        public void setErrorCode(String v) {
            this.errorCode = v;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    public void setIndex(Integer v) {
        this.index = v;
    }

    public Integer getIndex() {
        return index;
    }

    public void setEntryString(String v) {
        this.entryString = v;
    }

    public String getEntryString() {
        return entryString;
    }

    public void setErrors(List<BulkRequestItemError> v) {
        this.errors = v;
    }

    public List<BulkRequestItemError> getErrors() {
        return errors;
    }
}
