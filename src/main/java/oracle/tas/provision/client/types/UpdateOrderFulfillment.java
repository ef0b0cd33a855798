/*
 * Carries the per-service results of an update order, which JAXB binds straight to the field.
 */
package oracle.tas.provision.client.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** Payload of the onUpdateOrderComplete callback: the outcome for each updated service. */
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateOrderFulfillment {
    private List<ServiceUpdateFulfillment> updatedServices;

    public List<ServiceUpdateFulfillment> getUpdatedServices() {
        // Creates the list on first access, so callers never get null even when the callback had
        // no updatedServices. The live field is returned, so adding to it changes the payload.
        if (updatedServices == null) {
            updatedServices = new ArrayList<ServiceUpdateFulfillment>();
        }
        return updatedServices;
    }
}
