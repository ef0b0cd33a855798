package oracle.tas.provision.sdi;

/** Disaster-recovery status of a Fusion Apps pod, as SDI reports it. */
public class FaPodDRStatus {
    private PodDRCurrentRole role;

    public PodDRCurrentRole getRole() {
        return role;
    }

    public void setRole(PodDRCurrentRole role) {
        this.role = role;
    }
}
