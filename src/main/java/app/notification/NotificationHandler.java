/*
 * Callbacks for each kind of typed notification, all with empty default bodies so an implementer
 * overrides only those it needs. The service calls them in registration order while holding its
 * lock.
 */
package app.notification;

public interface NotificationHandler {
    default void onConnected(ConnectedNotification notification) {}
    default void onDisconnected(DisconnectedNotification notification) {}
    default void onHeartbeat(HeartbeatNotification notification) {}
    default void onFolder(FolderNotification notification) {}
    default void onResource(ResourceNotification notification) {}
    default void onInvitation(SharingConfig notification) {}
    default void onInvitationAccepted(InvitationAcceptedNotification notification) {}
    default void onQuickShare(QuickShareNotification notification) {}
    default void onQuickShareAccepted(QuickShareAcceptedNotification notification) {}
}
