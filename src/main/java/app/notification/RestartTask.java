package app.notification;

import java.util.TimerTask;

/**
 * Clears restartTask only after start() finishes, so restart calls made while it runs are ignored.
 */
class RestartTask extends TimerTask {
    final NotificationService service;
    RestartTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.start();
        service.restartTask = null; // Set to null so next "restart" is not ignored
    }
}
