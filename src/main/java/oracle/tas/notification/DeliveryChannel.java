package oracle.tas.notification;

/**
 * How a notification reaches a contact.
 */
public enum DeliveryChannel {
    EMAIL
}
