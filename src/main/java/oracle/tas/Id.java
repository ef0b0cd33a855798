package oracle.tas;

/**
 * A typed IDM identifier such as "sysm:<identity domain id>" or "ssub:<subscription id>".
 */
public class Id {
    private final String value;

    public Id(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
