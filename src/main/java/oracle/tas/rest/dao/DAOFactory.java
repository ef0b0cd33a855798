/*
 * Callers reach every DAO in two steps: getFactory(), then the getter for the DAO they need, as
 * BulkRequestDAOImpl does with getDataCenterDAO(). Each getter is abstract, so the concrete
 * factory decides which object is handed out.
 */
package oracle.tas.rest.dao;

import oracle.tas.rest.dao.jdbcimpl.DAOFactoryImpl;

/**
 * Entry point of all data access; the JDBC implementation is DAOFactoryImpl.
 */
public abstract class DAOFactory {
    /**
     * Built in the static initializer, so the first use of DAOFactory constructs the factory; if
     * that constructor throws, the class fails to initialise. Nothing in this class reassigns it,
     * so every getFactory() call returns this one instance.
     */
    private static DAOFactory s_factory = new DAOFactoryImpl();

    public static DAOFactory getFactory() {
        return s_factory;
    }

    public abstract AdminDAO getAdminDAO();

    public abstract AttachmentDAO getAttachmentDAO();

    public abstract BulkRequestDAO getBulkRequestDAO();

    public abstract CommunicationDAO getCommunicationDAO();

    public abstract CommunicationMessageDAO getCommunicationMessageDAO();

    public abstract CommunicationMessageLogDAO getCommunicationMessageLogDAO();

    public abstract CommunicationRecipientDAO getCommunicationRecipientDAO();

    public abstract CommunicationTargetDAO getCommunicationTargetDAO();

    public abstract CommunicationTypeDAO getCommunicationTypeDAO();

    public abstract ComputeServiceInstanceDAO getComputeServiceInstanceDAO();

    public abstract CreditEntitlementServiceInstanceDAO getCreditEntitlementServiceInstanceDAO();

    public abstract CreditServiceInstanceDAO getCreditServiceInstanceDAO();

    public abstract DataCenterDAO getDataCenterDAO();

    public abstract IdentityDomainDAO getIdentityDomainDAO();

    public abstract ImpersonationGrantDAO getImpersonationGrantDAO();

    public abstract MOSAutoSRRequestDAO getMOSAutoSRRequestDAO();

    public abstract NotificationDAO getNotificationDAO();

    public abstract PaasServiceInstanceDAO getPaasServiceInstanceDAO();

    public abstract SubscriptionDAO getSubscriptionDAO();

    public abstract TraUtilDAO getTraUtilDAO();
}
