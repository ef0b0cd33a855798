package oracle.tas.idm.impl;

import oracle.tas.idm.IdmLookupFacade;

/**
 * Hands out the identity lookup implementations.
 */
public class IdmLookupFactory {
    private static final IdmLookupFacade s_cacheFacade = new IdmCacheLookupFacade();

    private IdmLookupFactory() {
    }

    /**
     * The facade that answers from the identity cache tables.
     */
    public static IdmLookupFacade getIdmLookupFacadeImplForCache() {
        return s_cacheFacade;
    }
}
