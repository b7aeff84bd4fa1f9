/*
 * An immutable snapshot built by LicenseRefresher.getRefreshInfo: whether to warn the user, how
 * long the usage token has left, and the count of consecutive failed refresh attempts.
 */
package t3.common.certificates;

import java.time.Duration;

public class LicenseRefreshInfo {
  
  private final boolean warnUser;
  private final Duration timeLeft;
  private final int failureCount;

  public LicenseRefreshInfo(boolean warnUser, Duration timeLeft, int failureCount) {
    super();
    this.warnUser = warnUser;
    this.timeLeft = timeLeft;
    this.failureCount = failureCount;
  }

  public boolean shouldWarnUser() {
    return warnUser;
  }

  public int getFailureCount() {
    return failureCount;
  }

  public Duration getTimeLeft() {
    return timeLeft;
  }
}
