/*
 * Plain bean for one error record from UPS_EX_T: error code and message, SQL code, SQL error
 * message and statement text, creation time, and error and call stacks as text. It has no JAXB
 * annotation, and its setters and getters do no checks.
 */
package oracle.tas.rest.model;

import java.util.Date;

/**
 * Error reported by a UPS database call (UPS_EX_T).
 */
public class UpsEx {
    /**
     * A primitive int, so an id that was never set reads as 0 and cannot be told apart from a
     * stored 0.
     */
    private int id;
    private String errorCode;
    private String errorMessage;
    /**
     * Also primitive, so 0 stands for both unset and a stored 0.
     */
    private int sqlCode;
    private String sqlErrorMessage;
    private String sqlText;
    /**
     * A mutable java.util.Date kept by reference: changing the Date passed to the setter, or the
     * one returned by the getter, changes this record.
     */
    private Date createdOn;
    /**
     * Both stacks are kept as single strings, not as parsed frames.
     */
    private String errorStack;
    private String callStack;

    public UpsEx() {
    }

    public void setId(int v) {
        this.id = v;
    }

    public int getId() {
        return id;
    }

    public void setErrorCode(String v) {
        this.errorCode = v;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorMessage(String v) {
        this.errorMessage = v;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setSqlCode(int v) {
        this.sqlCode = v;
    }

    public int getSqlCode() {
        return sqlCode;
    }

    public void setSqlErrorMessage(String v) {
        this.sqlErrorMessage = v;
    }

    public String getSqlErrorMessage() {
        return sqlErrorMessage;
    }

    public void setSqlText(String v) {
        this.sqlText = v;
    }

    public String getSqlText() {
        return sqlText;
    }

    public void setCreatedOn(Date v) {
        this.createdOn = v;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setErrorStack(String v) {
        this.errorStack = v;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public void setCallStack(String v) {
        this.callStack = v;
    }

    public String getCallStack() {
        return callStack;
    }
}
