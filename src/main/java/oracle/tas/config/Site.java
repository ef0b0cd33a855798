package oracle.tas.config;

import java.util.Map;

import oracle.tas.idm.IdmLookupMode;

/**
 * One snapshot of the site configuration: setting names to values.
 */
public class Site {
    public static final String IDM_LOOKUP_MODE = "idm.lookup.mode";

    private final EnvironmentDetails environmentDetails;
    private final IdmConfigurationDetails idmConfigurationDetails;

    /**
     * A missing IDM lookup mode means NONE; an unknown one is rejected.
     */
    public Site(Map<String, String> settings) throws ConfigurationException {
        this.environmentDetails = new EnvironmentDetails(settings);
        String mode = settings.get(IDM_LOOKUP_MODE);
        try {
            this.idmConfigurationDetails =
                new IdmConfigurationDetails(mode == null ? IdmLookupMode.NONE : IdmLookupMode.valueOf(mode.trim()));
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException("Invalid " + IDM_LOOKUP_MODE + ": " + mode, e);
        }
    }

    public EnvironmentDetails getEnvironmentDetails() {
        return environmentDetails;
    }

    public IdmConfigurationDetails getIdmConfigurationDetails() {
        return idmConfigurationDetails;
    }
}
