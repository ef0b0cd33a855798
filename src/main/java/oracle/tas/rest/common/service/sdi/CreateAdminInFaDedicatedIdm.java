/*
 * Command-line entry point that creates an admin user on whichever of a primary and a standby pod
 * currently reports the ACTIVE role. main asks the primary endpoint's SdiWSHelper for the pod
 * status first, and contacts the standby endpoint only if the primary reports PASSIVE. The update
 * goes to the first pod found ACTIVE. Both helpers share the same appId and credential store key
 * and differ only in their WSDL URL.
 */
package oracle.tas.rest.common.service.sdi;

import java.util.logging.Logger;

import oracle.tas.provision.sdi.FaPodDRStatus;
import oracle.tas.provision.sdi.PodDRCurrentRole;

public class CreateAdminInFaDedicatedIdm {
    private static Logger s_logger = Logger.getLogger(CreateAdminInFaDedicatedIdm.class.getName());

    public static void main(String[] args) throws Exception {
        String primaryWsdlURL = "";
        String standbyWsdlURL = "";
        
        String wsCallbackURL = "";
        String appId = "";
        String credentialStoreKey = "";
        
        String systemName = "";
        String serviceName = "";
        String adminUserName = "";
        String adminUserFirstName = "";
        String adminUserLastName = "";
        String adminUserEmail = "";
        String adminUserPassword = "";
        String operation = "";
        
        // Used both as the SDI request id and, with the callback URL, for the interceptor; update
        // throws if it is null.
        String correlationID = "";

        SdiWSHelper sdiPrimaryWSHelper = new SdiWSHelper(primaryWsdlURL, appId, credentialStoreKey);
        FaPodDRStatus primaryPodStatus = sdiPrimaryWSHelper.getFaPodStatus(systemName, serviceName);
        // getFaPodStatus returns null when both names are null or when the service returns no
        // status; either case stops the run before any update.
        if (primaryPodStatus == null) {
            throw new Exception("Failed to get pod status. Cannot create admin user for system "+systemName+" and service "+serviceName);
        }
        s_logger.info("Role is "+primaryPodStatus.getRole()+" for pod with system "+systemName+" and service "+serviceName);
        // A primary role other than ACTIVE or PASSIVE matches neither branch, so main returns with
        // no update and no exception.
        if (primaryPodStatus.getRole() == PodDRCurrentRole.ACTIVE) {
            s_logger.info("Going to create admin user on pod with system "+systemName+" and service "+serviceName);
            sdiPrimaryWSHelper.update(wsCallbackURL, systemName, serviceName, adminUserName, adminUserFirstName, adminUserLastName, adminUserEmail, adminUserPassword, operation, correlationID);        
        } else if (primaryPodStatus.getRole() == PodDRCurrentRole.PASSIVE) {
            // The standby is contacted only after the primary reports PASSIVE, through a new
            // helper that differs from the primary one only in its WSDL URL.
            SdiWSHelper sdiStandbyWSHelper = new SdiWSHelper(standbyWsdlURL, appId, credentialStoreKey);
            FaPodDRStatus standbyPodStatus = sdiStandbyWSHelper.getFaPodStatus(systemName, serviceName);
            if (standbyPodStatus == null) {
                throw new Exception("Failed to get pod status. Cannot create admin user for system "+systemName+" and service "+serviceName);
            }
            s_logger.info("Role is "+standbyPodStatus.getRole()+" for pod with system "+systemName+" and service "+serviceName);

            if (standbyPodStatus.getRole() == PodDRCurrentRole.ACTIVE) {
                s_logger.info("Going to create admin user on pod with system "+systemName+" and service "+serviceName);
                sdiStandbyWSHelper.update(wsCallbackURL, systemName, serviceName, adminUserName, adminUserFirstName, adminUserLastName, adminUserEmail, adminUserPassword, operation, correlationID);        
            } else {
                s_logger.info("Role of both primary and standby pod is "+PodDRCurrentRole.PASSIVE);
                throw new Exception("Failed to create admin user for system "+systemName+" and service "+serviceName);
            }
        }
    }
}
