/*
 * Timer job that restarts the notification service when events stop arriving after a connection.
 * Constructing it registers a handler that reports each event through onEventReceived. Each run
 * does nothing until the service has seen a connect. After that, it restarts the service if no
 * event ever arrived or the last one is at least 60 seconds old.
 */
package app.notification;

import java.time.Duration;
import java.time.Instant;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class NotificationWatchdog extends TimerTask {
  final NotificationService service;
  /**
   * Volatile so the value written by onEventReceived is visible to run on the timer thread; null
   * means no event has been seen yet.
   */
  private volatile Instant lastEventTime = null;

  public NotificationWatchdog(final NotificationService service) {
    this.service = service;

    service.addEventHandler(new RestartOnNotificationHandler(this, service));
  }

  final void onEventReceived() {
    lastEventTime = Instant.now();
  }

  @Override
  public void run() {
    if (!service.connectedEventReceived) {
      return;
    }

    if (lastEventTime == null) {
      Logger.warn("Never received an event despite being connected, restarting the notification service.");
      service.restart(0);
    } else {
      // toSeconds truncates, so a gap of 59.9 s counts as 59 and causes no restart, while a gap of
      // 65 s triggers one.
      final var secondsSinceLastEvent = Duration.between(lastEventTime, Instant.now()).toSeconds();

      if (secondsSinceLastEvent >= 60) {
        Logger.warn("{} seconds passed since last event, restarting the notification service.", secondsSinceLastEvent);
        service.restart(0);
      }
    }
  }
}
