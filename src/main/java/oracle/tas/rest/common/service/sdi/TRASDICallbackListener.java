/*
 * Receives SDI's asynchronous SOAP callbacks, which arrive with WS-Addressing headers. Only the
 * update-order callback does any work; every other callback operation throws
 * UnsupportedOperationException. For an update callback, the RelatesTo header gives the
 * correlation ID, and the first updated service's operation status is mapped to an
 * SDIOperationCodes entry. That entry's status and message are then written for the correlation ID
 * by a PL/SQL procedure, over a connection from the TAS data source.
 */
package oracle.tas.rest.common.service.sdi;

import com.sun.xml.ws.api.addressing.AddressingVersion;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.HeaderList;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.sql.DataSource;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.Addressing;

import oracle.tas.common.db.MalformedDbConfiguration;
import oracle.tas.common.db.TasDbManager;
import oracle.tas.provision.FaultType;
import oracle.tas.provision.client.SDICallbackListener;
import oracle.tas.provision.client.types.ArchiveSystemOrderFulfillment;
import oracle.tas.provision.client.types.AssociateOrderFulfillment;
import oracle.tas.provision.client.types.CreateOrderFulfillment;
import oracle.tas.provision.client.types.DeleteOrderFulfillment;
import oracle.tas.provision.client.types.DeleteServiceArchiveOrderFulfillment;
import oracle.tas.provision.client.types.DeleteSystemArchiveOrderFulfillment;
import oracle.tas.provision.client.types.DisassociateOrderFulfillment;
import oracle.tas.provision.client.types.NotifyOperationCompletionResponsePayload;
import oracle.tas.provision.client.types.PrepareForCreateOnlyFaPassivePodResponsePayload;
import oracle.tas.provision.client.types.PrepareForDeleteOnlyFaPassivePodResponsePayload;
import oracle.tas.provision.client.types.ServiceUpdateFulfillment;
import oracle.tas.provision.client.types.UpdateOrderFulfillment;
import oracle.tas.provision.sdi.AdminUser;

/** Listener for SDI callbacks */
@WebService(portName = "TRASDICallbackPort", serviceName = "TRASDICallbackService", endpointInterface = "oracle.tas.provision.client.SDICallbackListener")
@BindingType(value = "http://schemas.xmlsoap.org/wsdl/soap/http")
@Addressing(enabled = true, required = false)
public class TRASDICallbackListener implements SDICallbackListener
{
    /**
     * The container injects this per request. It only gives the current message context while a
     * callback is being handled, so it is read inside the callback method.
     */
    @Resource
    private WebServiceContext wsContext;
    
    /**
     * Must be the same addressing version that WSClientInterceptor uses when it sets the MessageID
     * on the outgoing request, so that the RelatesTo tag looked up here matches.
     */
    private final static AddressingVersion WS_ADDR_VER = AddressingVersion.W3C;
    
    private static final String CLASS_NAME = TRASDICallbackListener.class.getName();
    private final static Logger s_logger = Logger.getLogger(CLASS_NAME);

    /**
     * The value the procedure's out parameter returns when the row was updated. Any other value is
     * only logged as severe and is not thrown.
     */
    private static final String UPDATE_SUCCESS = "SUCCESS";

    /**
     * Enum to store the different SDI error codes
     */
    private enum SDIOperationCodes
    {
        // Generic codes returned by SDI        
        SDI_REQUEST_SUCCESS ("SDI-00000", "SDI request is successful.", "SUCCESS"),
        /**
         * The third constructor argument is the status written to the database. The second is the
         * result message stored beside it.
         */
        SDI_REQUEST_FAILED  ("SDI-000001","SDI request failed", "FAILED"),

        // Service administrator related codes
        SERVICE_ADMIN_ALREADY_EXISTS("SDI-10001", "Service administrator to be created already exists.", "ALREADY_EXISTS"),
        /**
         * This entry's stored status is FAILED, just like the password-policy entry below.
         */
        SERVICE_ADMIN_DELETE_SUCCESS("SDI-10002", "A service administrator with the given login is deleted. " +
            "OIM does not allow re-creation with same username.", "FAILED"),
        SDI_PASSWORD_POLICY_ERROR("SDI-10003", "Password provided did not meet the password policy.", "FAILED");
        
        private final String m_code;
        private final String m_message;
        private final String m_status;
        
        SDIOperationCodes(String code, String message, String status)
        {
            m_code = code;
            m_message = message;
            m_status = status;
        }
        
        public String getCode()
        {
            return m_code;
        }
        
        public String getMessage()
        {
            return m_message;
        }
        
        public String getStatus()
        {
            return m_status;
        }
        
        /**
         * A linear, case-insensitive search over all entries. For example, "sdi-10001" returns
         * SERVICE_ADMIN_ALREADY_EXISTS. A null or unrecognised code returns null, because
         * equalsIgnoreCase(null) is false.
         */
        public static SDIOperationCodes getSDIOperationCodeFromCode(String code)
        {
            for (SDIOperationCodes operationCode : SDIOperationCodes.values())
            {
                if (operationCode.getCode().equalsIgnoreCase(code))
                    return operationCode;
            }
            
            return null;
        }
    };
    
    @Override
    public void onCreateOrderComplete(CreateOrderFulfillment orderFulfillment)
    {
        // Throwing here makes the endpoint answer this callback with a SOAP fault. The same
        // applies to the other unsupported callbacks below.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDeleteOrderComplete(DeleteOrderFulfillment orderFulfillment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onUpdateOrderComplete(UpdateOrderFulfillment orderFulfillment)
    {
        s_logger.info("The TRASDICallback has been invoked with response : " + orderFulfillment.toString());
        String correlationID = null;
        // get the correlationID
        try
        {            
            // Depends on the JAX-WS reference implementation exposing the inbound header list
            // under this message-context key.
            HeaderList headerList = (HeaderList)wsContext.getMessageContext().get("com.sun.xml.ws.api.message.HeaderList");
            // Passing true marks the header as understood. If SDI sent no RelatesTo header, the
            // result is null and the next line throws, which ends in the catch block below.
            Header relatesToHeader = headerList.get(WS_ADDR_VER.relatesToTag, true);
            // The correlation ID is the MessageID that WSClientInterceptor attached to the
            // original request.
            correlationID = relatesToHeader.getStringContent();
            
            s_logger.info("The TRASDICallback has been invoked with correlation id " + correlationID + " and the response is "+ orderFulfillment.toString());
            
            // Convert the SDI operation status to SDIOperationCodes
            SDIOperationCodes operationCode = getUpdateOrderStatus(orderFulfillment);
    
            // Get the admin user password returned in the callback
            String password = getAdminUserPasswordFromCallback(orderFulfillment);
            
            // call DB package to save the status of the operation
            saveStatusForCorrelationId(correlationID, operationCode, password);
        }
        catch (Throwable te)
        {
            // Covers every failure in the try block, not only header extraction; database errors
            // also land here. Logger.throwing records at FINER level, so nothing shows at the
            // default INFO level.
            s_logger.throwing("Failure when attempting to extract the correlation ID in the TRASDICallback invoked with response ", orderFulfillment.toString(), te);
            // Wrapping and rethrowing makes the callback fail as a SOAP fault instead of being
            // silently acknowledged.
            throw new RuntimeException(te);
        }
    }

    /**
     * Convert the SDI operation status to SDIOperationCodes
     * @param orderFulfillment UpdateOrderFulfillment
     * @return SDIOperationCodes enum, SDI_REQUEST_FAILED for a missing or unknown status
     */
    private SDIOperationCodes getUpdateOrderStatus(UpdateOrderFulfillment orderFulfillment)
    {
        // Only the first updated service is examined. A null or empty list yields
        // SDI_REQUEST_FAILED. For example, a first status of "SDI-10003" yields
        // SDI_PASSWORD_POLICY_ERROR, stored as FAILED with the password-policy message.
        List<ServiceUpdateFulfillment> serviceUpdateFulfillmentList = orderFulfillment.getUpdatedServices();
        if (serviceUpdateFulfillmentList != null && serviceUpdateFulfillmentList.size() != 0)
        {
            ServiceUpdateFulfillment serviceUpdateFulfillment = serviceUpdateFulfillmentList.get(0);
            String status = serviceUpdateFulfillment.getOperationStatus();
            SDIOperationCodes operationCode = SDIOperationCodes.getSDIOperationCodeFromCode(status);
            // Any status text that matches no known code is treated as a failure rather than
            // passed on as null.
            return operationCode != null ? operationCode : SDIOperationCodes.SDI_REQUEST_FAILED;
        }
        return SDIOperationCodes.SDI_REQUEST_FAILED;
    }
    
    /**
     * Get the password of the admin user of the first updated service from Update Order callback
     * @param orderFulfillment UpdateOrderFulfillment
     */
    private String getAdminUserPasswordFromCallback(UpdateOrderFulfillment orderFulfillment)
    {
        // Uses the same first-entry rule as getUpdateOrderStatus. The result is null when the list
        // is null or empty, or when that service has no admin.
        List<ServiceUpdateFulfillment> serviceUpdateFulfillmentList = orderFulfillment.getUpdatedServices();
        if (serviceUpdateFulfillmentList != null && serviceUpdateFulfillmentList.size() != 0)
        {
            ServiceUpdateFulfillment serviceUpdateFulfillment = serviceUpdateFulfillmentList.get(0);
            AdminUser admin = serviceUpdateFulfillment.getAdmin();
            if (admin == null)
            {
                return null;
            }
            return admin.getPassword();
        }
        return null;
    }
    
    /**
     * Call PL/SQL package to store the status and result of the operation for the correlation ID
     * @param correlationId String
     * @param operationCode SDIOperationCodes 
     * @param password String
     */
    private void saveStatusForCorrelationId(String correlationId, SDIOperationCodes operationCode, String password)
    {
        Connection con = null;
        String statusCode = null;
        CallableStatement stmt = null;
        try
        {            
            con = getConnection();
            // With no data source, getConnection returns null. Nothing is then stored and no error
            // is raised or logged.
            if (con != null)
            {
                // Placeholders are bound by position in FA_UPDATE_STATEMENT's order: 1 is the out
                // status code, 2 the correlation ID, 3 the status and 4 the result message.
                stmt = con.prepareCall(FA_UPDATE_STATEMENT);
                stmt.registerOutParameter(1, Types.VARCHAR);
                stmt.setString(2, correlationId); 
                stmt.setString(3, operationCode.getStatus());
                stmt.setString(4, operationCode.getMessage());
                stmt.execute();
    
                // The out parameter can only be read after execute.
                statusCode = stmt.getString(1);
                if (!(UPDATE_SUCCESS.equals(statusCode)))
                {
                    s_logger.severe("Failed to update result of operation from SDI");
                }
            }
            
        }
        catch (SQLException e)
        {
            s_logger.severe("Failed to update result of operation from SDI due to: "+e.getMessage());
            throw new RuntimeException(e);
        }
        finally
        {
            // The statement is closed before its connection, returning the pooled connection.
            // Close errors are swallowed so they cannot hide an exception already thrown from the
            // try block.
            if (con != null)
            {
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                    con.close();
                }
                catch (Exception e)
                {
                   // ignore
                }
            }
        }  
    }
    
    /**
     * Uses named-notation arguments, so positional indexes 1 to 4 in saveStatusForCorrelationId
     * follow the order written in this string, not the procedure's declared order.
     */
    private static String FA_UPDATE_STATEMENT = "{call tas_rest_fusion_admin_pkg.update_fusion_admin_sdi_status(o_status_code => ?, i_correlation_id => ?, i_status_of_operation => ?, i_result_of_operation => ?)}";
    @Override
    public void onAssociateOrderComplete(AssociateOrderFulfillment orderFulfillment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDisassociateOrderComplete(DisassociateOrderFulfillment orderFulfillment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onArchiveSystemOrderComplete(ArchiveSystemOrderFulfillment orderFulfillment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDeleteSystemArchiveOrderComplete(DeleteSystemArchiveOrderFulfillment orderFulfillment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDeleteServiceArchiveOrderComplete(DeleteServiceArchiveOrderFulfillment orderFulfillment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onFault(FaultType fault)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPrepareForCreateOnlyPassivePodComplete(PrepareForCreateOnlyFaPassivePodResponsePayload payload)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNotifyCreateOnlyPassivePodComplete(NotifyOperationCompletionResponsePayload payload)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPrepareForDeleteOnlyFaPodComplete(PrepareForDeleteOnlyFaPassivePodResponsePayload payload)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNotifyDeleteOnlyFaPodComplete(NotifyOperationCompletionResponsePayload payload)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Get the connection with the active data base
     * @return a connection with the DB, or null if no data source is available
     * @throws SQLException also when the database configuration is malformed
     */
    public static Connection getConnection() throws SQLException
    {
        // Each call borrows a new connection, and the caller must close it.
        Connection con = null;
        DataSource datasource = null;
        try
        {
            datasource = TasDbManager.getInstance().getDataSource();
        }
        catch (MalformedDbConfiguration configuration)
        {
            // Wrapping the configuration error lets callers handle a single SQLException type for
            // both configuration and connection failures.
            throw new SQLException(configuration);
        }

        // A missing data source is not an error here: null is returned and callers must check for
        // it.
        if (null != datasource)
        {
            con = datasource.getConnection();
        }
        return con;
    }
}
