/*
 * Quick-share notification for new, changed, deleted or expired shares, exposing the resource
 * identifier, name, type and sender.
 */
package app.notification;

import app.model.ShareUser;

public class QuickShareNotification extends NotificationBase {
    public QuickShareNotification(NotificationEvent e) {
        super(e);
    }

    public String getResourceId() {
        return event.resourceId;
    }

    public String getResourceName() {
        return event.resourceName;
    }

    public String getResourceType() {
        return event.resourceType;
    }

    public ShareUser getSender() {
        return event.sender;
    }
}
