/*
 * Wraps a notification event and exposes the event's inviter and invitation id through two
 * getters.
 */
package app.notification;

import app.model.ShareUser;

public class SharingConfig extends FolderNotification {

    public SharingConfig(NotificationEvent data) {
        super(data);
    }

    public ShareUser getFolderSettings() {
        return event.inviter;
    }

    public String getFolderLabel() {
        return event.invitationId;
    }
}
