package oracle.tas.provision.client.types;

/** Payload of an SDI callback that the TAS listener does not handle. */
public class ArchiveSystemOrderFulfillment {
}
