/*
 * Quick-share acceptance notification, exposing the resource name and the accepting user from the
 * event.
 */
package app.notification;

import app.model.ShareUser;

public class QuickShareAcceptedNotification extends NotificationBase {
    public QuickShareAcceptedNotification(NotificationEvent e) {
        super(e);
    }

    public String getResourceName() {
        return event.resourceName;
    }

    public ShareUser getUser() {
        return event.user;
    }
}
