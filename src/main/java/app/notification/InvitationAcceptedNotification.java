/*
 * Invitation-accepted notification that adds the invited user to the folder identifier and name.
 */
package app.notification;

import app.model.ShareUser;

public class InvitationAcceptedNotification extends FolderNotification {
    public InvitationAcceptedNotification(NotificationEvent e) {
        super(e);
    }

    public ShareUser getInvited() {
        return event.invited;
    }
}
