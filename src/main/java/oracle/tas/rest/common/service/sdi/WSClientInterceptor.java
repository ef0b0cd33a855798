package oracle.tas.rest.common.service.sdi;

import com.sun.xml.ws.api.addressing.AddressingVersion;
import com.sun.xml.ws.api.addressing.WSEndpointReference;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.developer.WSBindingProvider;
import com.sun.xml.ws.message.StringHeader;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.WebServiceFeature;

import oracle.tas.provision.client.SDI;
import oracle.tas.provision.client.SDIService;
import oracle.tas.provision.client.WSClientFactory;

import weblogic.wsee.jws.jaxws.owsm.SecurityPoliciesFeature;

/**
 * Interceptor to attach the policies at runtime
 */
public class WSClientInterceptor
{
    private static final String CLASS_NAME = WSClientInterceptor.class.getName();
    private final static Logger s_logger = Logger.getLogger(CLASS_NAME);
    
    private String m_cloudInfraTenantName;
    private String m_appId;
    private String m_credentialStoreKey;
    private String m_webServicePolicyName;
    
    public WSClientInterceptor(String cloudInfraTenantName, String appId, String credentialStoreKey, String webServicePolicyName)
    {
        m_cloudInfraTenantName = cloudInfraTenantName;
        m_appId = appId;
        m_credentialStoreKey = credentialStoreKey;
        m_webServicePolicyName = webServicePolicyName;
    }
    
    /**
     * Creates SDI client based on whether SDI is secured or not
     * @param wsdlUrl String
     * @return SDI client which can be used for communicating with SDI
     * @throws Exception
     */
    public SDI setWSPolicyIfSdiIsSecured(String wsdlUrl) throws Exception
    {
        final String methodName = "setWSPolicyIfSdiIsSecured";
        
        s_logger.logp(Level.INFO, CLASS_NAME, methodName, "Creating client for SDI ["+wsdlUrl+"]");
        
        if (wsdlUrl == null)
            return null;
        
        SDIService sdiService = WSClientFactory.getSDIClient(wsdlUrl);
        
        if (m_webServicePolicyName == null)
        {
            s_logger.logp(Level.WARNING, CLASS_NAME, methodName,                   
                "Web service policy name is null. So, creating a client for SDI without WS security");
            return sdiService.getSDIPort();
        }
        
        boolean isSecureWSCommEnabled = isSecureWSCommunicationEnabled();
        s_logger.severe("TASREST to SDI communication is isSecureWSCommEnabled: "+isSecureWSCommEnabled);
        if (!isSecureWSCommEnabled)
        {
            s_logger.logp(Level.INFO, CLASS_NAME, methodName,                   
                "SDI is unsecured. So, creating a client for SDI without WS security.");
            return sdiService.getSDIPort();
        }
                  
        SecurityPoliciesFeature securityFeatures =
              new SecurityPoliciesFeature(new String[] { m_webServicePolicyName });

        SDI sdiPort = sdiService.getSDIPort(false, new WebServiceFeature[] { securityFeatures });
                
        // update the binding provider with security params
        WSBindingProvider bindingProvider = (WSBindingProvider)sdiPort;        
        updateSecurityParameters(bindingProvider);
        
        s_logger.logp(Level.INFO, CLASS_NAME, methodName,                   
                "SDI is secured. So, creating a client for SDI with WS security");
        return sdiPort;
    }
    
    /**
     * Creates SDI client with the callback registered, using WS security if SDI is secured
     * @param wsdlUrl String
     * @param callbackWSURL String
     * @param correlationID String
     * @return SDI client which can be used for communicating with SDI
     * @throws Exception
     */
    public SDI setWSPolicyIfSdiIsSecured(String wsdlUrl, String callbackWSURL, String correlationID) throws Exception
    {
        final String methodName = "setWSPolicyIfSdiIsSecured";
        
        s_logger.logp(Level.INFO, CLASS_NAME, methodName, "Creating client for SDI ["+wsdlUrl+"]");
        
        if (wsdlUrl == null)
            return null;
        
        SDIService sdiService = WSClientFactory.getSDIClient(wsdlUrl);
        
        boolean isSecureWSCommEnabled = isSecureWSCommunicationEnabled();
        
        if ((m_webServicePolicyName == null) || !isSecureWSCommEnabled)
        {
            s_logger.logp(Level.WARNING, CLASS_NAME, methodName,                   
                "Web service policy name is null or SDI is unsecured. So, creating a client for SDI without WS security");
            SDI sdiPort = sdiService.getSDIPort();
            registerCallback(sdiPort,callbackWSURL, correlationID);
            return sdiPort;
        }
        
        SecurityPoliciesFeature securityFeatures =
              new SecurityPoliciesFeature(new String[] { m_webServicePolicyName });

        SDI sdiPort = sdiService.getSDIPort(false, new WebServiceFeature[] { securityFeatures });
        registerCallback(sdiPort,callbackWSURL, correlationID);
        
        WSBindingProvider wsbp = (WSBindingProvider)sdiPort;
        
        // update the binding provider with security params
        updateSecurityParameters(wsbp);
        
        s_logger.logp(Level.INFO, CLASS_NAME, methodName,                   
                "SDI is secured. So, creating a client for SDI with WS security");
        return sdiPort;
    }
    
    /**
     * Set the security parameters to the request context
     * @param bindingProvider web service client port to be used
     */
    private void updateSecurityParameters(WSBindingProvider bindingProvider) throws Exception
    {   
        if (m_webServicePolicyName == null)
        {
            s_logger.warning("Could not find any valid client side policy to attach the security parameters for "+
            "policy "+ m_webServicePolicyName);
        }      
        else
        {
            if (m_appId == null || m_credentialStoreKey == null)
            {
                throw new Exception("Cannot update security parameters. APP Id and Credential store key cannot be null.");
            }
            
              s_logger.fine("Updating binding parameters for "+m_webServicePolicyName);
              Map<String, Object> reqContext = bindingProvider.getRequestContext();
 
              // don't use subject from http header
              reqContext.put("subject.precedence", "false");
              reqContext.put(WSBindingProvider.USERNAME_PROPERTY, m_appId);
              reqContext.put("keystore.sig.csf.key", m_credentialStoreKey);
              s_logger.info("Setting user.tenant.name="+m_cloudInfraTenantName+" in webservice call."); 
              reqContext.put("user.tenant.name", m_cloudInfraTenantName);
        }
    }
    
    /**
     * Register for callback by the client. The callback URL is sent as the
     * WS-Addressing ReplyTo header and the correlation id as the MessageID header,
     * so that the callback can be related to the request it answers.
     * 
     * @param sdi SDI
     * @param callbackWSURL callback URL
     * @param correlationID The correlation id
     */
    private void registerCallback(
        final SDI sdi, 
        final String callbackWSURL,
        String correlationID)
    {
        WSBindingProvider wsbp = (WSBindingProvider)sdi;
        
        s_logger.info("Callback is being registered for post deployment web-service with correlationID "+ correlationID);
        
        WSEndpointReference replyTo = new WSEndpointReference(callbackWSURL,AddressingVersion.W3C);

        // Add the correlation-id and reply-to to the headers.
        wsbp.setOutboundHeaders(
            new Header[] {
                new StringHeader(AddressingVersion.W3C.messageIDTag, correlationID),
                replyTo.createHeader(AddressingVersion.W3C.replyToTag) 
            }
        );
    }
    
    /**
     * SDI communication is treated as secured if the callback listener carries a security policies annotation
     */
    private boolean isSecureWSCommunicationEnabled()
    {
        Annotation[] annotations = TRASDICallbackListener.class.getAnnotations();
        for (Annotation annotation : annotations)
        {
            if (annotation.toString().contains("weblogic.wsee.jws.jaxws.owsm.SecurityPolicies"))
            {
                return true;
            }
        }
        return false;
    }
}
