/*
 * Timer job: each run fetches rules, keeps those that apply to this installation and edition, and
 * shows the kept ones as notices.
 */
package t3.eldanex.gui.banner.fetch;

import java.util.TimerTask;

class FetchTask extends TimerTask {

  final NotificationFetcher fetcher;

  FetchTask(NotificationFetcher fetcher) {
    this.fetcher = fetcher;
  }

  @Override
  public void run() {
    var filtered = PushNotificationManager.filterForUser(fetcher.fetchNotifications());
    PushNotificationManager.showNotifications(filtered);
  }

}
