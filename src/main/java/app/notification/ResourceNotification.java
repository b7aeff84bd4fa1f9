/*
 * Resource notification that extends the folder one with the resource identifier and name and the
 * lockedBy user.
 */
package app.notification;

import app.model.ShareUser;

public class ResourceNotification extends FolderNotification {
    public ResourceNotification(NotificationEvent e) {
        super(e);
    }

    public String getResourceId() {
        return event.resourceId;
    }

    public String getResourceName() {
        return event.resourceName;
    }

    public ShareUser getLockedBy() {
        return event.lockedBy;
    }
}
