/*
 * Disconnected-state notification that adds nothing beyond the shared event getters.
 */
package app.notification;

public class DisconnectedNotification extends NotificationBase {
    public DisconnectedNotification(NotificationEvent e) {
        super(e);
    }
}
