package oracle.tas.idm;

/**
 * Where identity information comes from: the identity cache tables, or nowhere (callers then use
 * the TAS tables).
 */
public enum IdmLookupMode {
    CACHE,
    NONE
}
