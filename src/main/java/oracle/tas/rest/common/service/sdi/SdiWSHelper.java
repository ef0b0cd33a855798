/*
 * Wraps calls to the SDI web service for one WSDL URL. Each public method builds a fresh
 * WSClientInterceptor with a fixed tenant name, the stored appId and credential store key and a
 * fixed policy name, gets an SDI proxy from it, makes one call and closes the proxy in a finally
 * block. getFaPodStatus reads a pod's status and update submits an admin-user update order. The
 * two methods share no state beyond the three constructor arguments, so they can be called in
 * either order.
 */
package oracle.tas.rest.common.service.sdi;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.provision.client.SDI;
import oracle.tas.provision.sdi.AdminUser;
import oracle.tas.provision.sdi.FaPodDRStatus;
import oracle.tas.provision.sdi.RequestId;
import oracle.tas.provision.sdi.ServiceUpdateInstructions;

public class SdiWSHelper {
    private static Logger s_logger = Logger.getLogger(SdiWSHelper.class.getName());
    
    private String m_wsdlURL;
    private String m_appId;
    private String m_credentialStoreKey;
    private static final String WEB_SERVICE_POLICY = "oracle/wss_saml_token_bearer_over_ssl_client_policy";
    private static final String CLOUD_INFRA_TENANT_NAME = "CloudInfra";
    
    public SdiWSHelper(String wsdlURL, String appId, String credentialStoreKey) {
        m_wsdlURL = wsdlURL;
        m_appId = appId;
        m_credentialStoreKey = credentialStoreKey;
    }
    
    public FaPodDRStatus getFaPodStatus(String systemName, String serviceName) throws Exception {
        FaPodDRStatus podStatus = null;
        SDI sDI = null;
        // The lookup runs when at least one of the two names is non-null; with both null, no proxy
        // is created and null is returned.
        if (serviceName != null || systemName != null){
            s_logger.log(Level.FINE, "getFaPodDRStatus called for Service - "+serviceName+", System - "+systemName);
            try{
                WSClientInterceptor wsClientInterceptor = new WSClientInterceptor(CLOUD_INFRA_TENANT_NAME, this.m_appId, this.m_credentialStoreKey, WEB_SERVICE_POLICY);
                sDI = wsClientInterceptor.setWSPolicyIfSdiIsSecured(this.m_wsdlURL);
                podStatus = sDI.getFaPodDRStatus(systemName,serviceName);
            } finally{
                // Runs even when the lookup throws; if the interceptor itself threw, sDI is still
                // null and instanceof is false, so close is skipped and the original exception
                // propagates.
                if (sDI instanceof Closeable){
                    ((Closeable)sDI).close();
                }
            }
            s_logger.log(Level.FINE, String.valueOf(podStatus));
        }
        return podStatus;
    }
    
    public void update(String wsCallbackURL, String systemName, String serviceName, String adminUserName, String adminUserFirstName, String adminUserLastName, String adminUserEmail, String adminUserPassword, String operation, String correlationID) throws Exception {
        // The callback URL, operation and correlation ID must all be non-null; the other arguments
        // are copied without checks, so nulls there go into the request as they are.
        if (!(wsCallbackURL == null || operation == null || correlationID == null)) {
            RequestId requestId = new RequestId();
            requestId.setId(correlationID);
            
            ServiceUpdateInstructions serviceUpdateInstructions = new ServiceUpdateInstructions();
            serviceUpdateInstructions.setSystemName(systemName);
            serviceUpdateInstructions.setServiceName(serviceName);
            
            AdminUser admin = new AdminUser();
            admin.setUserName(adminUserName);
            admin.setFirstName(adminUserFirstName);
            admin.setLastName(adminUserLastName);
            admin.setEmail(adminUserEmail);
            admin.setPassword(adminUserPassword);
            serviceUpdateInstructions.setAdmin(admin  );
            serviceUpdateInstructions.setOperation(operation);
            
            // The order always carries exactly one service entry.
            List<ServiceUpdateInstructions> servicesToUpdate = new ArrayList<ServiceUpdateInstructions>();
            servicesToUpdate.add(serviceUpdateInstructions);
            
            SDI sDI = null;
            try {
                WSClientInterceptor wsClientInterceptor =
                    new WSClientInterceptor(CLOUD_INFRA_TENANT_NAME, this.m_appId, this.m_credentialStoreKey,
                                            WEB_SERVICE_POLICY);
                // This overload also receives the callback URL and correlation ID, unlike the one
                // getFaPodStatus uses.
                sDI = wsClientInterceptor.setWSPolicyIfSdiIsSecured(this.m_wsdlURL, wsCallbackURL, correlationID);

                sDI.update(requestId, servicesToUpdate, null);
            } finally {
                if (sDI instanceof Closeable) {
                    ((Closeable)sDI).close();
                }
            }
            // Reached only when sDI.update returned without throwing.
            s_logger.info("Successfully submitted the update order to SDI.");
        } else {
            throw new Exception("Webservice callback URL, correlation ID and operation cannot be null.");
        }
    }

}
