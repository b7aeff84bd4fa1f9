/*
 * Folder notification that adds the event's folder name to the folder identifier.
 */
package app.notification;

public class FolderNotification extends FolderBaseNotification {
    public FolderNotification(NotificationEvent e) {
        super(e);
    }

    public String getFolderName() {
        return event.folderName;
    }
}
