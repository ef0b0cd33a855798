/*
 * Models one impersonation grant as a mutable bean, with two nested holder types for the parties
 * involved. Party serves all three roles: impersonator, decider and revoker. Impersonatee names
 * the target through several optional fields. Each lifecycle step pairs a time with a
 * justification, for the request, the decision and the revocation, and a startTime and endTime
 * pair bounds the window. The status and accessType enums are plain values, and no method here
 * checks that the times, the status and the parties agree.
 */
package oracle.tas.rest.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Lets an Oracle user act on behalf of a customer user. A READ grant allows only GET requests.
 */
@XmlRootElement
public class ImpersonationGrant {
    private String id;
    /**
     * Same Party type as decider and revoker; which of its fields get filled is not enforced here.
     */
    private Party impersonator;
    private Impersonatee impersonatee;
    /**
     * Set separately from status; nothing here requires a decider for APPROVED or DENIED.
     */
    private Party decider;
    private Party revoker;
    private Date requestTime;
    private String requestJustification;
    /**
     * The decision fields serve both approval and denial, and only status tells which outcome they
     * record.
     */
    private Date decisionTime;
    private String decisionJustification;
    private Date revokeTime;
    private String revokeJustification;
    /**
     * startTime and endTime bound the grant's window; no ordering between them is checked here.
     */
    private Date startTime;
    private Date endTime;
    private ImpersonationGrantStatus status;
    private ImpersonationGrantAccessType accessType;
    /**
     * Boxed Boolean, so null is distinct from false, and unboxing a null value throws
     * NullPointerException.
     */
    private Boolean internal;

    public ImpersonationGrant() {
    }

    /**
     * READ_WRITE is declared after READ, so ordinal comparison ranks it higher.
     */
    public enum ImpersonationGrantAccessType {
        READ,
        READ_WRITE
    }

    /**
     * Four states with no transition rules in this class; DENIED and REVOKED are separate values,
     * so a revoked grant can be told apart from one that was never approved.
     */
    public enum ImpersonationGrantStatus {
        REQUESTED,
        APPROVED,
        DENIED,
        REVOKED
    }

    /**
     * Impersonator, decider or revoker: an Oracle user, or a customer user and its admin record.
     */
    public static class Party {
        /**
         * The three Party fields are independent; nothing prevents several of them, or none, from
         * being set, so readers check each one for null.
         */
        private ImpersonationGrantOracleUser oracleUser;
        private ImpersonationGrantAdminUser user;
        private Admin admin;

        public void setOracleUser(ImpersonationGrantOracleUser v) {
            this.oracleUser = v;
        }
        public ImpersonationGrantOracleUser getOracleUser() {
            return oracleUser;
        }
        public void setUser(ImpersonationGrantAdminUser v) {
            this.user = v;
        }
        public ImpersonationGrantAdminUser getUser() {
            return user;
        }
        public void setAdmin(Admin v) {
            this.admin = v;
        }
        public Admin getAdmin() {
            return admin;
        }
    }

    /**
     * Whom the grant lets the impersonator act as: one user, a set of users of an account, or an
     * admin of an account.
     */
    public static class Impersonatee {
        /**
         * The four target fields have independent setters and the class holds any mix of them, so
         * readers check each one for null.
         */
        private ImpersonationGrantAdminUser user;
        private ImpersonationGrantUserSet userSet;
        private Admin admin;
        private Account account;

        public void setUser(ImpersonationGrantAdminUser v) {
            this.user = v;
        }
        public ImpersonationGrantAdminUser getUser() {
            return user;
        }
        public void setUserSet(ImpersonationGrantUserSet v) {
            this.userSet = v;
        }
        public ImpersonationGrantUserSet getUserSet() {
            return userSet;
        }
        public void setAdmin(Admin v) {
            this.admin = v;
        }
        public Admin getAdmin() {
            return admin;
        }
        public void setAccount(Account v) {
            this.account = v;
        }
        public Account getAccount() {
            return account;
        }
    }

    public void setId(String v) {
        this.id = v;
    }

    public String getId() {
        return id;
    }

    public void setImpersonator(Party v) {
        this.impersonator = v;
    }

    public Party getImpersonator() {
        return impersonator;
    }

    public void setImpersonatee(Impersonatee v) {
        this.impersonatee = v;
    }

    public Impersonatee getImpersonatee() {
        return impersonatee;
    }

    public void setDecider(Party v) {
        this.decider = v;
    }

    public Party getDecider() {
        return decider;
    }

    public void setRevoker(Party v) {
        this.revoker = v;
    }

    public Party getRevoker() {
        return revoker;
    }

    public void setRequestTime(Date v) {
        this.requestTime = v;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestJustification(String v) {
        this.requestJustification = v;
    }

    public String getRequestJustification() {
        return requestJustification;
    }

    public void setDecisionTime(Date v) {
        this.decisionTime = v;
    }

    public Date getDecisionTime() {
        return decisionTime;
    }

    public void setDecisionJustification(String v) {
        this.decisionJustification = v;
    }

    public String getDecisionJustification() {
        return decisionJustification;
    }

    public void setRevokeTime(Date v) {
        this.revokeTime = v;
    }

    public Date getRevokeTime() {
        return revokeTime;
    }

    public void setRevokeJustification(String v) {
        this.revokeJustification = v;
    }

    public String getRevokeJustification() {
        return revokeJustification;
    }

    public void setStartTime(Date v) {
        this.startTime = v;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date v) {
        this.endTime = v;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setStatus(ImpersonationGrantStatus v) {
        this.status = v;
    }

    public ImpersonationGrantStatus getStatus() {
        return status;
    }

    public void setAccessType(ImpersonationGrantAccessType v) {
        this.accessType = v;
    }

    public ImpersonationGrantAccessType getAccessType() {
        return accessType;
    }

    public void setInternal(Boolean v) {
        this.internal = v;
    }

    public Boolean getInternal() {
        return internal;
    }
}
