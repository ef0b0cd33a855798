/*
 * Builds one instance of each JDBC DAO of this package when the factory is constructed. Every call
 * of the matching getter hands back that same instance. Nothing is created lazily or per call, so
 * the DAOs are shared by all callers of one factory, and any state a DAO keeps is shared with
 * them. Adding a DAO means adding a field initialized here and a getter that returns it.
 */
package oracle.tas.rest.dao.jdbcimpl;

import oracle.tas.rest.dao.*;

/**
 * The JDBC factory: one stateless DAO of each kind.
 */
public class DAOFactoryImpl extends DAOFactory {
    /**
     * The fields are final and initialized in declaration order during construction. A DAO
     * constructor that throws makes the factory itself fail to construct.
     */
    private final AdminDAO adminDAO = new AdminDAOImpl();
    private final AttachmentDAO attachmentDAO = new AttachmentDAOImpl();
    private final BulkRequestDAO bulkRequestDAO = new BulkRequestDAOImpl();
    private final CommunicationDAO communicationDAO = new CommunicationDAOImpl();
    private final CommunicationMessageDAO communicationMessageDAO = new CommunicationMessageDAOImpl();
    private final CommunicationMessageLogDAO communicationMessageLogDAO = new CommunicationMessageLogDAOImpl();
    private final CommunicationRecipientDAO communicationRecipientDAO = new CommunicationRecipientDAOImpl();
    private final CommunicationTargetDAO communicationTargetDAO = new CommunicationTargetDAOImpl();
    private final CommunicationTypeDAO communicationTypeDAO = new CommunicationTypeDAOImpl();
    /**
     * The compute DAO stores its rows under the ids of the entitlements that the credit
     * entitlement DAO reads, linked by cesi_id.
     */
    private final ComputeServiceInstanceDAO computeServiceInstanceDAO = new ComputeServiceInstanceDAOImpl();
    private final CreditEntitlementServiceInstanceDAO creditEntitlementServiceInstanceDAO = new CreditEntitlementServiceInstanceDAOImpl();
    private final CreditServiceInstanceDAO creditServiceInstanceDAO = new CreditServiceInstanceDAOImpl();
    private final DataCenterDAO dataCenterDAO = new DataCenterDAOImpl();
    private final IdentityDomainDAO identityDomainDAO = new IdentityDomainDAOImpl();
    private final ImpersonationGrantDAO impersonationGrantDAO = new ImpersonationGrantDAOImpl();
    private final MOSAutoSRRequestDAO mosAutoSRRequestDAO = new MOSAutoSRRequestDAOImpl();
    private final NotificationDAO notificationDAO = new NotificationDAOImpl();
    private final PaasServiceInstanceDAO paasServiceInstanceDAO = new PaasServiceInstanceDAOImpl();
    private final SubscriptionDAO subscriptionDAO = new SubscriptionDAOImpl();
    private final TraUtilDAO traUtilDAO = new TraUtilDAOImpl();

    /**
     * Like every getter below, this returns the field itself and never a new DAO, so repeated
     * calls give the identical object.
     */
    public AdminDAO getAdminDAO() {
        return adminDAO;
    }

    public AttachmentDAO getAttachmentDAO() {
        return attachmentDAO;
    }

    public BulkRequestDAO getBulkRequestDAO() {
        return bulkRequestDAO;
    }

    public CommunicationDAO getCommunicationDAO() {
        return communicationDAO;
    }

    public CommunicationMessageDAO getCommunicationMessageDAO() {
        return communicationMessageDAO;
    }

    public CommunicationMessageLogDAO getCommunicationMessageLogDAO() {
        return communicationMessageLogDAO;
    }

    public CommunicationRecipientDAO getCommunicationRecipientDAO() {
        return communicationRecipientDAO;
    }

    public CommunicationTargetDAO getCommunicationTargetDAO() {
        return communicationTargetDAO;
    }

    public CommunicationTypeDAO getCommunicationTypeDAO() {
        return communicationTypeDAO;
    }

    public ComputeServiceInstanceDAO getComputeServiceInstanceDAO() {
        return computeServiceInstanceDAO;
    }

    public CreditEntitlementServiceInstanceDAO getCreditEntitlementServiceInstanceDAO() {
        return creditEntitlementServiceInstanceDAO;
    }

    public CreditServiceInstanceDAO getCreditServiceInstanceDAO() {
        return creditServiceInstanceDAO;
    }

    public DataCenterDAO getDataCenterDAO() {
        return dataCenterDAO;
    }

    public IdentityDomainDAO getIdentityDomainDAO() {
        return identityDomainDAO;
    }

    public ImpersonationGrantDAO getImpersonationGrantDAO() {
        return impersonationGrantDAO;
    }

    public MOSAutoSRRequestDAO getMOSAutoSRRequestDAO() {
        return mosAutoSRRequestDAO;
    }

    public NotificationDAO getNotificationDAO() {
        return notificationDAO;
    }

    public PaasServiceInstanceDAO getPaasServiceInstanceDAO() {
        return paasServiceInstanceDAO;
    }

    public SubscriptionDAO getSubscriptionDAO() {
        return subscriptionDAO;
    }

    public TraUtilDAO getTraUtilDAO() {
        return traUtilDAO;
    }
}
