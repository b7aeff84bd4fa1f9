/*
 * Handler that reports every notification kind, disconnects included, to its watchdog through
 * onEventReceived and does nothing else. The interface's defaults do nothing, so a handler method
 * left without an override here would not reach the watchdog; all nine are overridden.
 */
package app.notification;

class RestartOnNotificationHandler implements NotificationHandler {
    /**
     * Held for the handler's lifetime; only the watchdog is called by the methods below.
     */
    final NotificationService service;
    final NotificationWatchdog watchdog;
    RestartOnNotificationHandler(NotificationWatchdog watchdog, NotificationService service) {
        this.watchdog = watchdog;
        this.service = service;
    }

    /**
     * Connected calls also arrive as replays from addEventHandler, so registering this handler
     * while connected reports an event at once.
     */
    @Override
    public void onConnected(ConnectedNotification notification) {
        watchdog.onEventReceived();
    }

    /**
     * stop notifies every handler, so each stop also counts as an event here.
     */
    @Override
    public void onDisconnected(DisconnectedNotification notification) {
        watchdog.onEventReceived();
    }

    @Override
    public void onHeartbeat(HeartbeatNotification notification) {
        watchdog.onEventReceived();
    }

    @Override
    public void onFolder(FolderNotification notification) {
        watchdog.onEventReceived();
    }

    @Override
    public void onResource(ResourceNotification notification) {
        watchdog.onEventReceived();
    }

    @Override
    public void onInvitation(SharingConfig notification) {
        watchdog.onEventReceived();
    }

    @Override
    public void onInvitationAccepted(InvitationAcceptedNotification notification) {
        watchdog.onEventReceived();
    }

    @Override
    public void onQuickShare(QuickShareNotification notification) {
        watchdog.onEventReceived();
    }

    @Override
    public void onQuickShareAccepted(QuickShareAcceptedNotification notification) {
        watchdog.onEventReceived();
    }
}
