package t3.common.certificates;

import java.util.TimerTask;

/**
 * TimerTask implementation that runs {@link LicenseRefresher#refreshIfDue()}
 * on a new thread.
 */
class RefreshTask extends TimerTask {
  
  /**
   * The timer thread only starts a worker and returns, so a slow network refresh never blocks
   * later timer ticks.
   */
  final LicenseRefresher refresher;

  RefreshTask(LicenseRefresher refresher) {
    this.refresher = refresher;
  }

  @Override
  public void run() {
    Thread thread = new Thread(refresher::refreshIfDue, "License refresh (triggered by timer)");
    // Not a daemon, so the JVM cannot exit in the middle of a refresh and token save.
    thread.setDaemon(false);
    thread.start();
  }
}
