/*
 * Keeps the stored usage token current and turns it into a License. A daemon timer fires every
 * five minutes, or every 30 seconds in debug mode. Each tick starts a thread that fetches a new
 * token once the stored one's refresh time has passed, saves it through the token store, and then
 * reloads the license and refreshes the window on the display thread. The in-memory failure
 * counter and the last-attempt time kept in the store feed getRefreshInfo, which decides whether
 * the user should be warned.
 */
package t3.common.certificates;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Timer;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.licensing.client.LicenseApiClient;
import t3.common.licensing.client.LicenseRequest;
import t3.common.licensing.client.NotLoggedInException;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import t3.utils.widgets.SwtUtils;

public class LicenseRefresher {

  private final UsageTokenStore tokenStore;
  private final LicenseApiClient tokenFetcher;
  private final Timer timer;

  private static LicenseRefresher instance;

  /**
   * Counts consecutive failed installs. Any success resets it, and it lives in memory only, so
   * each new instance starts at zero.
   */
  private int failureCount = 0;

  public static synchronized LicenseRefresher getInstance() {
    if (instance == null) {
      instance =
          new LicenseRefresher(UsageTokenStore.getInstance(), new LicenseApiClient());
    }
    return instance;
  }

  LicenseRefresher(UsageTokenStore tokenStore, LicenseApiClient tokenFetcher) {
    // A daemon timer does not keep the JVM alive at exit.
    this.timer = new Timer("Periodic license refresh timer", true);
    this.tokenStore = tokenStore;
    this.tokenFetcher = tokenFetcher;
  }

  /**
   * Start background timer to automatically refresh the license.
   */
  public void startPeriodicRefresh() {
    Duration period = Duration.ofMinutes(5);
    if (AppInfo.isDebug()) {
      period = Duration.ofSeconds(30);
    }
    // The first check waits one full period. Calling this twice schedules two tasks on the same
    // timer.
    timer.schedule(new RefreshTask(this), period.toMillis(), period.toMillis());
  }

  final void refreshIfDue() {
    Logger.debug("Periodic license refresh - checking if refresh is due");
    UsageToken usageToken = this.tokenStore.loadToken();

    if (usageToken == null) {
      return;
    }

    // A refresh is due once the token's refresh-after time has passed.
    if (usageToken.getRefreshAfter().isBefore(Instant.now())) {
      Logger.debug("Periodic license refresh - refreshing license");
      getInstance().installLicense();
      // The license reload and window refresh are pushed to the display thread because this code
      // runs on a thread started by the timer task.
      SwtUtils.asyncExecOnDisplay(() -> {
        AppInfo.reloadLicense();
        AppWindow window = AppWindow.getInstance();
        if (window != null) {
          window.refresh();
        }
      });
    }
  }

  public License getLicense() {
    UsageToken token = tokenStore.loadToken();
    if (token == null) {
      return License.NONE;
    }

    // A token without license info yields NONE instead of letting the AccountLicense constructor
    // throw.
    if (!token.hasLicense()) {
      return License.NONE;
    }

    // Any other failure while wrapping is logged and also becomes NONE, so callers never get an
    // exception from here.
    try {
      return new AccountLicense(token);
    } catch (Exception ex) {
      Logger.error(ex);
      return License.NONE;
    }
  }

  public void removeLicense() {
    // Saving null clears both stored token entries.
    this.tokenStore.saveToken(null);
  }

  public void installLicense() {
    installLicenseWithTimeout(-1);
  }

  public void installLicenseWithTimeout(int timeoutInMs) {
    // Zero or a negative value means the 30-second default; installLicense passes -1 for this.
    if (timeoutInMs <= 0) {
      // default => 30 seconds
      timeoutInMs = 30000;
    }
    try {
      UsageToken usageToken = tokenFetcher.requestUsageToken(timeoutInMs);
      // If the request throws, the previously stored token is left in place.
      tokenStore.saveToken(usageToken);
      failureCount = 0;
    } catch (Exception ex) {
      Logger.warn(ex, "Failed to install license");
      failureCount++;
    }
    // Recorded whether the attempt succeeded or failed; getRefreshInfo compares it with the
    // token's refresh-after time.
    tokenStore.setLastRefreshAttempt(Instant.now());
  }

  public LicenseRefreshInfo getRefreshInfo() {
    UsageToken usageToken = tokenStore.loadToken();
    Instant lastRefreshAttempt = tokenStore.getLastRefreshAttempt();

    // Warns only when an attempt has been made after the token's refresh time, the token's
    // warn-after time has passed, and the token carries a license.
    boolean shouldWarnUser =
        usageToken != null && lastRefreshAttempt != null && lastRefreshAttempt.isAfter(usageToken.getRefreshAfter())
            && Instant.now().isAfter(usageToken.getWarnUserAfter())
            && usageToken.hasLicense();

    Duration timeLeft;
    if (usageToken != null) {
      // This becomes negative once the token has expired.
      timeLeft = Duration.between(Instant.now(), usageToken.getTokenExpires());
    } else {
      // No valid token is stored.
      timeLeft = Duration.ZERO;
    }

    return new LicenseRefreshInfo(shouldWarnUser, timeLeft, failureCount);
  }

  public boolean isContactDetailsNeeded() {
    UsageToken usageToken = tokenStore.loadToken();
    return usageToken != null && usageToken.isContactDetailsNeeded();
  }

  public String getFirstName() {
    UsageToken usageToken = tokenStore.loadToken();
    return usageToken != null ? usageToken.getFirstName() : "";
  }

  public String getLastName() {
    UsageToken usageToken = tokenStore.loadToken();
    return usageToken != null ? usageToken.getLastName() : "";
  }

  public void activateLicense(String code, String firstName, String lastName)
      throws NotLoggedInException, IOException {
    LicenseApiClient licenseApiClient = new LicenseApiClient();
    // The profile update is sent first. A new token is fetched and installed only if that call
    // does not throw.
    licenseApiClient.updateProfile(new LicenseRequest(code, firstName, lastName));
    installLicense();
  }
}
