/*
 * Declares the managed settings of the bulk-load processor: an on/off switch, the wait in seconds
 * between processor runs, how many entries are handled per request at a time, where credentials
 * and the identity REST endpoint are found, and two retry schedules. Defaults and descriptions
 * come from annotations. Only the two numeric setters name a validator.
 */
package oracle.tas.rest.common.service.bulkLoad;

import javax.management.InvalidAttributeValueException;

import oracle.cloud.mbean.annotation.BooleanDefaultValue;
import oracle.cloud.mbean.annotation.Description;
import oracle.cloud.mbean.annotation.IntDefaultValue;
import oracle.cloud.mbean.annotation.Internal;
import oracle.cloud.mbean.annotation.MethodValidator;
import oracle.cloud.mbean.annotation.Name;
import oracle.cloud.mbean.annotation.StringDefaultValue;
import oracle.tas.rest.common.service.TasRestConfigMBean;

@Name("BulkLoadProcessor")
@Description("Configuration of the BulkLoad functionality.")
public interface BulkLoadProcessorMBean {

    @BooleanDefaultValue(true)
    @Description("Enable or Disable processing.")
    @Internal
    public boolean getEnabled();

    public void setEnabled(boolean val) throws InvalidAttributeValueException;

    /**
     * The default of 300 seconds means five minutes between runs.
     */
    @IntDefaultValue(300)
    @Description("Time to wait in seconds before the processor is re-invoked.")
    @Internal
    public int getDbPollingIntervalInSecs();

    /**
     * Uses the positive-integer validator declared on TasRestConfigMBean.
     */
    @MethodValidator(TasRestConfigMBean.PositiveIntegerValidator.class)
    public void setDbPollingIntervalInSecs(int val) throws InvalidAttributeValueException;

    @IntDefaultValue(100)
    @Description("Max number of entries to process at a time for any given request")
    @Internal
    public int getBatchSize();

    @MethodValidator(TasRestConfigMBean.PositiveIntegerValidator.class)
    public void setBatchSize(int val) throws InvalidAttributeValueException;

    @StringDefaultValue("OCLOUD9_TAS_APPID-KEY")
    @Description("CSF key used to lookup credentials that are to be used for calling IDM-Rest")
    @Internal
    public String getCredentialKey();

    /**
     * The credential, map-name and URL setters name no validator and declare no checked exception.
     */
    public void setCredentialKey(String val);

    @StringDefaultValue("oracle.security.cloud9")
    @Description("CSF Security Map name that contains an entry for the specified CredentialKey")
    @Internal
    public String getCredentialMapName();

    public void setCredentialMapName(String val);

    @StringDefaultValue("")
    @Description("URL including context-root for identity-rest deployment")
    @Internal
    public String getIdentityRestUrl();

    public void setIdentityRestUrl(String val);

    /**
     * Held as one comma-separated string of minute values rather than as a list; the default holds
     * three values.
     */
    @StringDefaultValue("5,30,90")
    @Description("Number of minutes to wait before retrying to perform a bulk load operation")
    @Internal
    public abstract String getOperationRetryScheme();

    public abstract void setOperationRetryScheme(String operationRetryScheme);

    /**
     * Same format and default as the operation retry scheme, but it applies to resending the email
     * report.
     */
    @StringDefaultValue("5,30,90")
    @Description("Number of minutes to wait before retrying to send the email report")
    @Internal
    public abstract String getNotificationRetryScheme();

    public abstract void setNotificationRetryScheme(String notificationRetryScheme);
}
