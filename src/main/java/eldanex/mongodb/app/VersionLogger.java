/*
 * Logs the application name and the manifest's build version at info level.
 */
package eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;

class VersionLogger {

  static void logVersion() {
    Logger.info(AppInfo.getName() + " version " + AppInfo.getManifest2().getBuildVersion());
  }
}
