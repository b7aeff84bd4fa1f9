/*
 * Notification that adds the event's folder identifier to the shared getters.
 */
package app.notification;

public class FolderBaseNotification extends NotificationBase {
    public FolderBaseNotification(NotificationEvent e) {
        super(e);
    }

    public String getFolderId() {
        return event.folderId;
    }
}
