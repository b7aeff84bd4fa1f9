/*
 * Builds the User-Agent value from the application version and the OS name, in the form
 * "Name/version (OS)".
 */
package t3.common.http;

import org.apache.commons.lang3.SystemUtils;

import app.utils.AppInfo;

public class UserAgent {

  public static String buildUserAgent() {
    return "Dataforge/%s (%s)".formatted(AppInfo.getInstance().getVersion(), SystemUtils.OS_NAME);
  }
}
