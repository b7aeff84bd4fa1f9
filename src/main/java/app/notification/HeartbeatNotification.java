/*
 * Heartbeat notification that adds nothing beyond the shared event getters.
 */
package app.notification;

public class HeartbeatNotification extends NotificationBase {
    public HeartbeatNotification(NotificationEvent e) {
        super(e);
    }
}
