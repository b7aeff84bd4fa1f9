package app.diff;

import java.util.List;

/**
 * Pushes the notifier's current and total progress to every listener every 500 ms until stopped is
 * set. Listeners are not called in any cycle where the total is -1.
 */
class ListenerPoller implements Runnable {
  /**
   * volatile, so a stop set from another thread is seen at the next check; the loop can still
   * sleep once more before ending.
   */
  public volatile boolean stopped;
  final ProgressNotifier monitor;
  ListenerPoller(ProgressNotifier progressListenerNotifier) {
    monitor = progressListenerNotifier;
    stopped = false;
  }

  @Override
  public void run() {
    while (!stopped) {
      if (monitor.progressTotal != -1) {
        for (ProgressListener listener : (List<ProgressListener>) monitor.listeners) {
          listener.onProgress(monitor.progressCurrent, monitor.progressTotal);
        }
      }
      try {
        // Interrupts are swallowed, so only the stopped flag ends the loop.
        Thread.currentThread().sleep(500);
      } catch (InterruptedException ignored) {
      }
    }
  }
}
