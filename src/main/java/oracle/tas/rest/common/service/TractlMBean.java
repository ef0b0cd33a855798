/*
 * Declares the managed configuration the command-line tool uses to reach the central REST service
 * and to look up credentials. Each getter carries its description and default through annotations,
 * and a setter may name a validator class. The three nested validators report a bad value by
 * returning an InvalidAttributeValueException rather than throwing it, and return null to accept
 * the value.
 */
package oracle.tas.rest.common.service;

import javax.management.InvalidAttributeValueException;

import oracle.cloud.mbean.annotation.Description;
import oracle.cloud.mbean.annotation.IntDefaultValue;
import oracle.cloud.mbean.annotation.Internal;
import oracle.cloud.mbean.annotation.MethodValidator;
import oracle.cloud.mbean.annotation.Name;
import oracle.cloud.mbean.annotation.StringDefaultValue;
import oracle.cloud.mbean.constraint.CustomPropertyValidator;

/**
 * MBean for tractl commands.
 */
@Name("TractlMBean")
@Description("Configuration of tractl properties.")
public interface TractlMBean {
    /**
     * The annotation defaults are localhost, port 8001 and the http protocol.
     */
    @Description("The tas-rest central service host name.")
    @StringDefaultValue("localhost")
    public String getTasCentralHost();

    /**
     * Rejects null and whitespace-only host names, so "  " trims to "" and fails.
     */
    @MethodValidator(StringNotNullOrEmptyValidator.class)
    public void setTasCentralHost(String value) throws InvalidAttributeValueException;
    
    @Description("The tas-rest central port .")
    @IntDefaultValue(8001)
    public Integer getTasCentralPort();

    /**
     * The port must lie in 1..65535; 0, 65536 and null all fail.
     */
    @MethodValidator(PortWithoutZeroValidator.class)
    public void setTasCentralPort(Integer value) throws InvalidAttributeValueException;
    
    @Description("Tas-rest central service protocol, can be http or https")
    @StringDefaultValue("http")
    public String getTasCentralProtocol();

    /**
     * Accepts http or https in any letter case and with surrounding blanks, so " HTTPS " passes
     * and "ftp" fails.
     */
    @MethodValidator(ProtocolValidator.class)
    public void setTasCentralProtocol(String value) throws InvalidAttributeValueException;
    
    @Description("Credential store map used to get credential for tas-rest preference service.")
    @StringDefaultValue("oracle.security.cloud9")
    @Internal
    public String getUpsAppIdCredentialMap();

    /**
     * This setter and the other credential setters name no validator.
     */
    public void setUpsAppIdCredentialMap(String value) throws InvalidAttributeValueException;
    
    @Description("Credential store key used to get credential for tas-rest preference service.")
    @StringDefaultValue("OCLOUD9_TAS_APPID-KEY")
    @Internal
    public String getUpsAppIdCredentialKey();

    public void setUpsAppIdCredentialKey(String value) throws InvalidAttributeValueException;
    
    @Description("Credential store map used to get credential for weblogic admin.")
    @StringDefaultValue("oracle.tas.security")
    @Internal
    public String getWeblogicAdminCredentialMap();

    public void setWeblogicAdminCredentialMap(String value) throws InvalidAttributeValueException;
    
    @Description("Credential store key used to get credential for weblogic admin.")
    @StringDefaultValue("oracle_tas_domain_admin")
    @Internal
    public String getWeblogicAdminCredentialKey();

    public void setWeblogicAdminCredentialKey(String value) throws InvalidAttributeValueException;
    
    public static class StringNotNullOrEmptyValidator implements CustomPropertyValidator<String> {

        @Override
        public InvalidAttributeValueException validate(String value) {
            if (value == null || value.trim().equals("")){
                return new InvalidAttributeValueException("The value should not be empty.");
            }
            return null;
        }
    }
    
    public static class PortWithoutZeroValidator implements CustomPropertyValidator<Integer> {
        @Override
        public InvalidAttributeValueException validate(Integer value) {
			// Null is checked first because the range comparison below would unbox it.
			if (value == null) {
				return new InvalidAttributeValueException(
						"Invalid port specified. Valid ports are between 1 and 65535.");
			}
			if (value < 1 || value > 65535) {
				return new InvalidAttributeValueException(
						"Invalid port specified. Valid ports are between 1 and 65535.");
			}
			return null;
        }
	}
    
    public static class ProtocolValidator implements CustomPropertyValidator<String> {
        @Override
        public InvalidAttributeValueException validate(String value) {
                // Null is accepted here, unlike in the host and port validators.
                if (value == null) {
					return null;
				}
                // Trimming before each comparison lets padded input match; any other scheme
                // produces the error.
                return (value.trim().equalsIgnoreCase("http")
						|| value.trim().equalsIgnoreCase("https")) ? null : new InvalidAttributeValueException(
						"The value should be http or https.");
        }
    }
}
