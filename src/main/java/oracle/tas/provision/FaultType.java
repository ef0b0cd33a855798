package oracle.tas.provision;

/** Fault reported by SDI through the onFault callback. */
public class FaultType {
}
