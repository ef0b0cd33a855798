package oracle.tas.provision.sdi;

/** Disaster-recovery role that a Fusion Apps pod currently holds. */
public enum PodDRCurrentRole {
    ACTIVE,
    PASSIVE
}
