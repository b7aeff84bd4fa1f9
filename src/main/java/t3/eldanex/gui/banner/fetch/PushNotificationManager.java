/*
 * Polls for notification rules in the background and shows the matching ones through
 * NoticeManager. start schedules a FetchTask on a timer, and each run of that task calls
 * filterForUser and then showNotifications.
 */
package t3.eldanex.gui.banner.fetch;

import java.util.List;
import java.util.Timer;

import t3.common.http.HttpClient2;
import t3.eldanex.gui.versioning.ReleaseRule;
import app.utils.AppInfo;
import app.utils.Edition;
import t3.utils.connman.version.LicenseDate;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;

/**
 * Job to fetch notification data periodically
 */
public class PushNotificationManager {

  // 20 minutes in millis
  public static final int POLL_INTERVAL_MS = 1_200_000;

  public static void start() {
    NotificationFetcher fetcher = new NotificationFetcher(HttpClient2.getDefault());
    // A daemon timer does not keep the JVM alive; the first fetch runs at once, then one runs
    // every 20 minutes. Each call to start creates another timer.
    final Timer timer = new Timer("Push notification manager", true);
    timer.scheduleAtFixedRate(new FetchTask(fetcher), 0, POLL_INTERVAL_MS);
  }

  public static List<ReleaseRule> filterForUser(List<ReleaseRule> allRules) {
    // A rule is kept only when appliesTo accepts this installation id and edition.
    final Edition edition = AppInfo.getInstance().getEdition();
    final LicenseDate licenseDate = AppInfo.getInstallationId();
    return allRules.stream()
            .filter(rule -> rule.appliesTo(licenseDate, edition))
            .toList();
  }

  static void showNotifications(List<ReleaseRule> rules) {
    // Notices are created inside runInUiThread; each rule gets an INFO notice with its message and
    // id and an "Action" button whose callback does nothing.
    SwtUtils.runInUiThread(() -> {
      for (ReleaseRule rule : rules) {
        NoticeConfig config = new NoticeConfig(NoticeType.INFO, "Notification", rule.getMessage(), "Action", () -> {});
        NoticeManager.instance.showWithAction(config, rule.getId(), () -> {});
      }
    });
  }
}
