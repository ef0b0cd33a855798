/*
 * Holds the identity lookup mode that Site derives from idm.lookup.mode, which is NONE when that
 * setting is missing.
 */
package oracle.tas.config;

import oracle.tas.idm.IdmLookupMode;

/**
 * How identity information is looked up.
 */
public class IdmConfigurationDetails {
    private final IdmLookupMode modeOfIdmLookup;

    public IdmConfigurationDetails(IdmLookupMode modeOfIdmLookup) {
        this.modeOfIdmLookup = modeOfIdmLookup;
    }

    public IdmLookupMode getModeOfIdmLookup() {
        return modeOfIdmLookup;
    }
}
