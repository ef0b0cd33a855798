package oracle.tas.rest.common.service.bulkLoad;

import com.sun.jersey.api.client.ClientResponse;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents the result of a rest call made
 */
public class RestOperationResult 
{   
    private static final Logger s_logger = Logger.getLogger(RestOperationResult.class.getName());
	
	/**
	 * Enum to define the various return codes
	 */
	public static enum Status 
	{
		PROCESSED,              // Operation was successfully processed
		FAILED_TRANSIENT,       // Operation failed due to some transient issue      
		FAILED_PERMANENT		// Operation failed
	}
	
	/**
	 * Enum to define the various error codes
	 */
	public static enum ErrorCode 
	{
		IDMR_UNREACHABLE("idmrest-unreachable"),    // Identity REST service cannot be reached
		UNEXPECTED_ERROR("unexpected-error"),       // An unexpected error occurred
		UNAUTHORIZED("unauthorized"),               // Service calls are not being authorized
		INVALID_REQUEST("invalid-request"),         // The request is bad
		REMOTE_UNEXPECTED("remote-unexpected-"),    // An HTTP response coded was returned which shouldn't have occurred
		REMOTE_UNPARSEABLE_ERROR("remote-unparsable-"),     // An unparsable error was returned
		REMOTE_SERVICE_UNAVAILABLE("service-unavailable"),  // The service is unavailable
		ROLE_NOTFOUND("role-not-found"),            // The role cannot be found
		USER_NOTFOUND("user-not-found");            // The user cannot be found
		
		ErrorCode(String errorCode) 
		{
			m_errorCode = errorCode;
		}
		
		private final String m_errorCode;
	};
	
	/**
	 * Prefix for the error URNs built in this class. Codes taken from a parsed remote error are
	 * used as they are, without this prefix.
	 */
	public static final String URN_PREFIX = "urn:oracle:cloud:errorcode:tas:bulkload:";
	
    /**
     * This method assesses the HTTP code and returns the result
     * @param clientResponse
     * @return
     */
    public static RestOperationResult getResult(ClientResponse clientResponse)
    {
        // With no operation, the call is logged and reported as a Notification call rather than an
        // Identity call.
        return getResult(clientResponse, null);
    }
    
    /**
     * This method assesses the HTTP code and returns the result
     * @param clientResponse
     * @param operation
     * @return
     */
    public static RestOperationResult getResult(ClientResponse clientResponse, 
    		IdentityOperation operation) 
    {
        // Maps the HTTP status to a retry category. No response, 1xx (or lower) and 3xx are
        // transient; 2xx is processed; 4xx is permanent; 5xx and above are transient.
        RestOperationResult result = new RestOperationResult();
    	result.setOperation(operation);
    	
    	// Assess status code
    	if (clientResponse == null) 
    	{
    		// Fail the operation
    		result.setOperationResult(Status.FAILED_TRANSIENT);
    		// Concatenating the enum uses its constant name, so the URN ends in REMOTE_UNEXPECTED
    		// and not in the string given to the constructor.
    		result.setErrorUrn(URN_PREFIX + ErrorCode.REMOTE_UNEXPECTED);

    		s_logger.log(Level.WARNING, "Unexpected http response when calling a rest web service : " +
    				(operation == null ? "Notification" : "Identity"));

    		result.setErrorMsg("Unexpected http response when calling  rest web service");
    		// 0 marks that no HTTP response was received.
    		result.setHttpStatusCode(0);    
    		
    	} else if (clientResponse.getStatus() <= 199) {
    		// Fail the operation 
    		result.setOperationResult(Status.FAILED_TRANSIENT);
    		result.setErrorUrn(URN_PREFIX + ErrorCode.REMOTE_UNEXPECTED);

    		s_logger.log(Level.WARNING, "Unexpected http status code " + clientResponse.getStatus() + 
    				" when calling : " + (operation == null ? "Notification" : "Identity"));
    		
    		result.setErrorMsg("Unexpected http status code " + clientResponse.getStatus() + 
    				" when calling : " + (operation == null ? "Notification" : "Identity"));
    		result.setHttpStatusCode(clientResponse.getStatus()); 
    	
    	} else if (clientResponse.getStatus() <= 299) {
    		// Assume all is good 
    		result.setOperationResult( Status.PROCESSED);    
    		result.setHttpStatusCode(clientResponse.getStatus()); 
    	
    	} else if (clientResponse.getStatus() <= 399) {
    		// Fail the operation
    		result.setOperationResult(Status.FAILED_TRANSIENT);
    		result.setErrorUrn(URN_PREFIX + ErrorCode.REMOTE_UNEXPECTED);

    		s_logger.log(Level.WARNING, "Unexpected http status code " + clientResponse.getStatus() + 
    				" when calling : " + (operation == null ? "Notification" : "Identity"));
    		
    		result.setErrorMsg("Unexpected http status code " + clientResponse.getStatus() + 
    				" when calling : " + (operation == null ? "Notification" : "Identity"));
    		result.setHttpStatusCode(clientResponse.getStatus());    
    		
    	} else if (clientResponse.getStatus() <= 499) {
    		// Fail the operation and don't retry
            result.setOperationResult(Status.FAILED_PERMANENT);
            // getError reads the entity only when the type is JSON, and rewinds it. The body is
            // left whole, so the dump below can still read it.
            RestError error = getError(clientResponse);
       		result.setErrorUrn(getErrorUrn(error));
       		result.setErrorMsg(getErrorMsg(error));
    		result.setHttpStatusCode(clientResponse.getStatus());
    		if (error == null)
    		{
    			s_logger.log(Level.INFO, clientResponse.getStatus() + " occurred when calling : " +
                        (operation == null ? "Notification" : "Identity") + 
                        " Dumping entire response : " + clientResponse.getEntity(String.class));
    		}
    		else
    		{
    			s_logger.log(Level.INFO, clientResponse.getStatus() + " occurred when calling : " +
                        (operation == null ? "Notification" : "Identity") + " " + result.getErrorUrn() 
                        + " " + result.getErrorMsg());
    		}
    		
    	} else {
    		// Assume the operation can be retried
    		result.setOperationResult(Status.FAILED_TRANSIENT);
       		// A 5xx response without a JSON body leaves the message null and the URN set to the
       		// prefix plus the text "null".
       		RestError error = getError(clientResponse);
    		result.setErrorUrn(getErrorUrn(error));
    		result.setErrorMsg(getErrorMsg(error));
            result.setHttpStatusCode(clientResponse.getStatus());    
            s_logger.log(Level.WARNING, clientResponse.getStatus() + " occurred when calling : " +
                    (operation == null ? "Notification" : "Identity") + " " + result.getErrorUrn() 
                    + " " + result.getErrorMsg());
    	}
    	
        return result;
    }

    /**
     * Sets the operation.
     * @param operation the operation to set
     */
    public void setOperation(IdentityOperation operation)
    {
        this.operation = operation;
    }

	/**
     * Sets the operationResult.
     * @param status the operationResult to set
     */
    public void setOperationResult(Status status) 
	{
		this.operationResult = status;
	}

	/**
     * Gets the status.
     * @return the operationResult
     */
    public Status getOperationResult() 
	{
		return operationResult;
	}

    /**
     * Gets the operation.
     * @return the operation
     */
    public IdentityOperation getOperation()
    {
        return operation;
    }
        
    /**
     * @param errorMsg the errorMsg to set
     */
    public void setErrorMsg(String errorMsg) 
    {
        this.errorMsg = errorMsg;
    }

    /**
     * @return the errorMsg
     */
    public String getErrorMsg() 
    {
        return errorMsg;
    }

    /**
     * @param errorUrn the errorUrn to set
     */
    public void setErrorUrn(String errorUrn) 
    {
        this.errorUrn = errorUrn;
    }

    /**
     * @return the errorUrn
     */
    public String getErrorUrn() 
    {
        return errorUrn;
    }

    /**
     * @param httpStatusCode the httpStatusCode to set
     */
    public void setHttpStatusCode(Integer httpStatusCode) 
    {
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * @return the httpStatusCode
     */
    public Integer getHttpStatusCode() 
    {
        return httpStatusCode;
    }	
    
    /**
     * @param userAdded the userAdded to set
     */
    public void setUserAdded(Boolean userAdded) 
    {
        this.userAdded = userAdded;
    }

    /**
     * @return the userAdded
     */
    public Boolean getUserAdded() 
    {
        return userAdded;
    }
    
    /**
     * Gets the error message
     * @param error
     * @return
     */
    private static String getErrorMsg(RestError error)
    {
    	if (error != null)
    	{
    		return error.errorMessage;
    	}
    	return null;
    }
    
    /**
     * Gets the error URN
     * @param error
     * @return
     */
    private static String getErrorUrn(RestError error)
    {
    	if (error != null)
    	{
            // Only the first IAM-<digits> match is appended. For example, code "X" with a message
            // containing "IAM-0001530" gives "X-IAM-0001530".
            Pattern pattern = Pattern.compile("IAM-\\d+");
            Matcher matcher = pattern.matcher(error.getErrorMessage() == null ? "" : error.getErrorMessage());
            // If the error message contains an IAM error code (e.g. IAM-0001530),
            // append it to the error code.
            String errCode = error.getErrorCode();
            if (matcher.find())
            {
            	errCode += "-" + matcher.group();
            }
    		return errCode;    		
    	}
    	
    	// With no parsed error, the URN is the prefix followed by the literal text "null".
    	return URN_PREFIX + "null";
    }
    
    /**
     * Reads the error entity from a JSON response, if possible
     * @param clientResponse
     * @return
     */
    private static RestError getError(ClientResponse clientResponse) 
    {
    	RestError error = null;
    	try
    	{
    		// MediaType.equals also compares parameters. A type such as
    		// application/json;charset=UTF-8 is therefore not parsed, and the result is null.
    		if (clientResponse.getType() != null && 
    				clientResponse.getType().equals(MediaType.APPLICATION_JSON_TYPE))
    		{
    			// Buffered and rewound, so the dump of an unparsable body can read it again.
    			clientResponse.bufferEntity();
    			try
    			{
    				error = clientResponse.getEntity(RestError.class);
    			}
    			finally
    			{
    				clientResponse.getEntityInputStream().reset();
    			}
            }
		}	
		catch (Exception e)
		{
            // Parse failures are logged. Callers treat the null result as a response without an
            // error body.
            s_logger.log(Level.WARNING, "Unparsable error encountered", e);
        }
    	return error;
    }
    
    /**
     * JAXB-bound body of a remote error response. The unmarshaller fills it through the implicit
     * no-argument constructor and the setters.
     */
    @XmlRootElement	
    public static class RestError
    {
    	// HTTP error code
    	private int httpStatusCode;
    	// HTTP error message
    	private String httpMessage;
    	// Unique error code
    	private String errorCode;
    	// Description of the error
    	private String errorMessage;
    	// URL pointing to related resources
    	private String relatedLink;
    	// URL pointing to additional information
    	private String additionalInfoLink;
    	
    	/**
         * @param httpStatusCode the httpStatusCode to set
         */
        public void setHttpStatusCode(int httpStatusCode) 
        {
            this.httpStatusCode = httpStatusCode;
        }
    	
        /**
         * @return the httpStatusCode
         */
        public int getHttpStatusCode() 
        {
            return httpStatusCode;
        }    
        
        /**
         * @param httpMessage the httpMessage to set
         */
        public void setHttpMessage(String httpMessage) 
        {
            this.httpMessage = httpMessage;
        }
    	
        /**
         * @return the httpMessage
         */
        public String getHttpMessage() 
        {
            return httpMessage;
        }

        /**
         * @param errorCode the errorCode to set
         */
        public void setErrorCode(String errorCode) 
    	{
    		this.errorCode = errorCode;
    	}
    	
    	/**
         * @return the errorCode
         */
        public String getErrorCode() 
    	{
    		return errorCode;
    	}
    	
        /**
    	 * @param errorMessage the errorMessage to set
    	 */
    	public void setErrorMessage(String errorMessage) 
    	{
    		this.errorMessage = errorMessage;
    	}

    	/**
         * @return the errorMessage
         */
        public String getErrorMessage() 
    	{
    		return errorMessage;
    	}

    	/**
    	 * @param relatedLink the relatedLink to set
    	 */
    	public void setRelatedLink(String relatedLink) 
    	{
    		this.relatedLink = relatedLink;
    	}

    	/**
         * @return the relatedLink
         */
        public String getRelatedLink() 
    	{
    		return relatedLink;
    	}

    	/**
    	 * @param additionalInfoLink the additionalInfoLink to set
    	 */
    	public void setAdditionalInfoLink(String additionalInfoLink) 
    	{
    		this.additionalInfoLink = additionalInfoLink;
    	}

    	/**
    	 * @return the additionalInfoLink
    	 */
    	public String getAdditionalInfoLink() 
    	{
    		return additionalInfoLink;
    	} 
    }
    
	private Status operationResult;
    private IdentityOperation operation;
    private String errorMsg;
    private String errorUrn;
    private Integer httpStatusCode;
    /**
     * Starts as false; getResult never changes it.
     */
    private Boolean userAdded = false;
}
