/*
 * Holds a notifiable user as a RecipientInfo that the constructor builds from the user name and
 * display name, plus the endpoints passed in. getUserName reads through to that RecipientInfo, so
 * both report the same name.
 */
package oracle.tas.notification.recipient;

import java.util.Collection;

/**
 * A user who can be notified: who the user is and where to reach them.
 */
public class NotificationContact {
    private final RecipientInfo recipientInfo;
    private final Collection<ContactEndPoint> contactEndPoints;

    public NotificationContact(String userName, String displayName, Collection<ContactEndPoint> contactEndPoints) {
        this.recipientInfo = new RecipientInfo(userName, displayName);
        // The caller's collection is stored as given, so later changes by the caller show through
        // getContactEndPoints, and a null stays null.
        this.contactEndPoints = contactEndPoints;
    }

    public String getUserName() {
        return recipientInfo.getUserName();
    }

    public RecipientInfo getRecipientInfo() {
        return recipientInfo;
    }

    public Collection<ContactEndPoint> getContactEndPoints() {
        return contactEndPoints;
    }

    public static class RecipientInfo {
        private final String userName;
        private final String displayName;

        public RecipientInfo(String userName, String displayName) {
            this.userName = userName;
            this.displayName = displayName;
        }

        public String getUserName() {
            return userName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
