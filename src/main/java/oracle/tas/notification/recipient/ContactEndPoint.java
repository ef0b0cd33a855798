package oracle.tas.notification.recipient;

import oracle.tas.notification.DeliveryChannel;

/**
 * One address of a contact, for example an email address on the EMAIL channel.
 */
public class ContactEndPoint {
    private final DeliveryChannel deliveryChannel;
    private final String addressValue;

    public ContactEndPoint(DeliveryChannel deliveryChannel, String addressValue) {
        this.deliveryChannel = deliveryChannel;
        this.addressValue = addressValue;
    }

    public DeliveryChannel getDeliveryChannel() {
        return deliveryChannel;
    }

    public String getAddressValue() {
        return addressValue;
    }
}
