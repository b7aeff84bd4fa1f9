/*
 * Connected-state notification that adds nothing beyond the shared event getters.
 */
package app.notification;

public class ConnectedNotification extends NotificationBase {
    public ConnectedNotification(NotificationEvent e) {
        super(e);
    }
}
