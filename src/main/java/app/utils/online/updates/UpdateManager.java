/*
 * Runs the application's update workflow as a singleton Observable: it finds an available update
 * through install4j, decides from stored user choices whether and how to act, starts downloads,
 * and reports outcomes to observers as UpdateEvents. Both the automatic and the manual check store
 * the found entry in updateDescriptorEntry. The download callbacks, skipThisVersion and
 * getAvailableVersion read that field later, so a check has to come first. Remind-later,
 * skip-version and install-on-next-startup choices live in the "Updates" preference sub-store, and
 * each save helper writes to it and persists immediately.
 */
package app.utils.online.updates;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Observable;
import java.util.Scanner;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.c.license.LegacyLicense;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Marker;
import t3.utils.features.PolicyReader;
import t3.utils.install4j.Callback;
import t3.utils.install4j.Install4jHelper;
import t3.utils.install4j.UpdateDescriptorEntry;
import t3.utils.install4j.UserCanceledException;
import app.utils.settings.AppProperties;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

public class UpdateManager extends Observable implements Marker {

  private static final UpdateManager INSTANCE = new UpdateManager();

  // install4j application ID of the background update downloader
  public static final String BACKGROUND_DOWNLOADER_ID = "743";

  /**
   * Stays empty unless both URL overrides are given as JVM options; it then holds the install4j
   * variable argument appended to each download launch.
   */
  private String urlArgument = "";

  private KeyValueStore propertyStore;
  private String updatesUrl;
  private String changelogUrl;

  private UpdateDescriptorEntry updateDescriptorEntry;
  private UpdateChecker2 licenseChecker;

  // Set while an update download is in progress.
  private volatile boolean isDownloadingUpdate = false;

  public static UpdateManager getInstance() {
    return INSTANCE;
  }

  public UpdateManager() {
    propertyStore = PreferenceManager.getInstance().subStore("Updates");

    initialize();
    updateDescriptorEntry = null;
  }

  /**
   * Reads the update and changelog URLs from the install4j compiler variables; both are
   * overridden by the JVM options when both options are given.
   */
  private void initialize() {
    try {
      updatesUrl = Install4jHelper.getCompilerVariable("sys.updatesUrl");
      changelogUrl = Install4jHelper.getCompilerVariable("changelog_url");

      String updateUrlOption = getUrlFromJVMOptions("-DupdateUrl");
      String changelogUrlOption = getUrlFromJVMOptions("-DchangeLogUrl");

      // Both options specified
      if (!updateUrlOption.isEmpty() && !changelogUrlOption.isEmpty()) {
        updatesUrl = updateUrlOption;
        changelogUrl = changelogUrlOption;

        // Passes the overridden updates URL on to install4j
        urlArgument = "-VupdatesUrl=" + updatesUrl;
      }

      licenseChecker = new UpdateChecker2(updatesUrl);

    } catch (IOException e) {
      // A failure is only logged, so any field not yet assigned keeps its previous value.
      Logger.error(e.getMessage());
    }
  }

  /**
   * Automatic update check, honouring the user's remind-later and skip-version choices.
   */
  public void checkForUpdates() {
    // When either policy flag is exactly TRUE, the automatic check does nothing; a null flag
    // counts as not disabled.
    if (Boolean.TRUE.equals(PolicyReader.getManualUpdatesDisabled())
        || Boolean.TRUE.equals(PolicyReader.getAutomaticUpdatesDisabled())) {
      return;
    }

    if (propertyStore == null) {
      Logger.error("UpdateManager: Property store wasn't initialized properly.");
      return;
    }

    if (updatesUrl == null || changelogUrl == null) {
      Logger.error(
          "UpdateManager: Install4j compiler variables weren't initialized properly. "
              + "Please rebuild.");
      return;
    }

    if (!licenseChecker.shouldCheckForUpdate()) {
      return;
    }

    // Missing keys read as false through Boolean.valueOf, so a fresh store means no pending
    // install, no reminder and no skip.
    boolean updateOnNextStartup = Boolean.valueOf(propertyStore.get("updateOnNextStartup"));
    boolean remindMeLaterFlag = Boolean.valueOf(propertyStore.get("remindMeLater"));
    boolean skipVersionFlag = Boolean.valueOf(propertyStore.get("skipThisVersion"));
    String skippedVersion = propertyStore.get("skippedVersion");
    LocalDateTime now = LocalDateTime.now();
    // A missing or unparsable remindMeOn stays 0, the epoch, which is in the past, so the reminder
    // counts as due.
    long remindMeOnMillis = 0;
    try {
      remindMeOnMillis = Long.parseLong(propertyStore.get("remindMeOn"));
    } catch (NumberFormatException ignore) {
    }
    // remindMeLater stores local time as if it were UTC, and this reads it back the same way, so
    // the comparison with LocalDateTime.now() lines up.
    LocalDateTime remindAt = LocalDateTime.ofInstant(
        Instant.ofEpochMilli(remindMeOnMillis), ZoneOffset.UTC);

    try {
      updateDescriptorEntry = getUpdateDescriptorEntry();
    } catch (IOException e) {
      // An unreachable server ends the automatic check without notifying observers, whereas the
      // manual check reports it.
      return;
    }

    if (updateDescriptorEntry == null) {
      // No updates
      return;
    }

    // A different newer version clears the skip flag, so a skip applies only to the one recorded
    // version.
    if (skipVersionFlag) {
      if (updateDescriptorEntry.getNewVersion().equals(skippedVersion)) {
        // Skip this version
        return;
      } else {
        saveSkipThisVersion(false);
      }
    }

    // A pending install-on-startup takes precedence over reminders: the STARTUP callback installs
    // the update once install4j reports it as scheduled.
    if (updateOnNextStartup) {
      downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[]{"-q", "-Dinstall4j.keepLog=true"}, true,
          UpdateTrigger.STARTUP);
    } else if (!remindMeLaterFlag || remindMeLaterFlag && !now.isBefore(remindAt)) {
      // Not postponed, or the reminder date has passed
      if (AppProperties.getInstance().isDisableBackgroundUpdater()) {
        // With this setting true, the download starts at once and the AUTO callback later reports
        // the scheduled event; otherwise observers get an event and show the offer.
        downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[]{"-q", "-Dinstall4j.keepLog=true"},
            false, UpdateTrigger.AUTO);
      } else {
        if (updateDescriptorEntry.isDownloaded()) {
          // The update has already been downloaded
          setChanged();
          notifyObservers(getUpdateScheduledEvent());
        } else {
          setChanged();
          notifyObservers(getUpdateReadyEvent());
        }
      }
    }
  }

  /**
   * Update check started by the user; every outcome is reported to the observers.
   */
  public void performManualUpdateCheck() {
    if (propertyStore == null) {
      Logger.error("UpdateManager: Property store wasn't initialized properly.");
      return;
    }

    if (updatesUrl == null || changelogUrl == null) {
      Logger.error(
          "UpdateManager: Install4j compiler variables weren't initialized properly. "
              + "Please rebuild.");
      return;
    }

    // While a download runs, a manual check only reports that fact and does not contact the
    // server.
    if (isDownloadingUpdate) {
      // Observable ignores notifyObservers unless setChanged was called first, which is why every
      // notification in this class is preceded by it.
      setChanged();
      notifyObservers(UpdateEvent.ALREADY_DOWNLOADING_UPDATE);
      return;
    }

    try {
      updateDescriptorEntry = getUpdateDescriptorEntry();
    } catch (IOException e) {
      setChanged();
      notifyObservers(UpdateEvent.FAILED_TO_REACH_UPDATE_SERVER);
      return;
    }

    // The license test comes after the server query but before the null-entry test, so a legacy
    // license the checker does not consider up to date reports LICENSE_EXPIRED even when no update
    // exists.
    if (AppInfo.getLicense() instanceof LegacyLicense) {
      LegacyLicense legacyLicense = (LegacyLicense) AppInfo.getLicense();

      if (!licenseChecker.isUpToDate(legacyLicense)) {
        setChanged();
        notifyObservers(UpdateEvent.LICENSE_EXPIRED);
        return;
      }
    }

    if (updateDescriptorEntry == null) {
      setChanged();
      notifyObservers(UpdateEvent.ALREADY_UP_TO_DATE);
      return;
    }

    if (updateDescriptorEntry.isDownloaded()) {
      // The update has already been downloaded
      setChanged();
      notifyObservers(getUpdateScheduledEvent());
    } else {
      setChanged();
      notifyObservers(getUpdateReadyEvent());
    }
  }

  /**
   * Gets the first possible update entry from the update descriptor. Filters out archive
   * updates that are not single bundles.
   *
   * @return UpdateDescriptorEntry representing an available update. Null otherwise.
   * @throws IOException if the update server could not be reached.
   */
  private UpdateDescriptorEntry getUpdateDescriptorEntry() throws IOException {
    try {
      UpdateDescriptorEntry possibleUpdateEntry = Install4jHelper.getPossibleUpdateEntry(updatesUrl);

      // An archive entry counts as an update only when it is a single bundle; any other archive is
      // reported as no update.
      if (possibleUpdateEntry == null || (possibleUpdateEntry.isArchive() && !possibleUpdateEntry
          .isSingleBundle())) {
        return null;
      } else {
        return possibleUpdateEntry;
      }

    } catch (IOException e) {
      // This indicates that a failure occurred.
      Logger.error(e.getMessage());
      // Rethrown so callers can tell an unreachable server apart from having no update, which is
      // signalled by a null return.
      throw e;

    } catch (UserCanceledException e) {
      Logger.debug("UpdateManager: Update checked cancelled by the user, shouldn't happen.");
      return null;
    }
  }

  /**
   * Reads the changelog line by line and appends a newline after each line, including the last.
   * Errors are logged and whatever was read is returned, so a malformed URL or a stream that
   * cannot be opened yields an empty string.
   */
  public String downloadChangelog() {
    StringBuilder changelog = new StringBuilder();

    try {
      URL url = new URL(changelogUrl);
      Scanner scanner = new Scanner(url.openStream());
      while (scanner.hasNextLine()) {
        changelog.append(scanner.nextLine()).append("\n");
      }
    } catch (MalformedURLException e) {
      Logger.debug("Bad changelog url");
    } catch (IOException e) {
      Logger.error(e.getMessage());
    }

    return changelog.toString();
  }

  /**
   * Marks a download as in progress and picks a completion callback by trigger. It then either
   * launches the install4j application or, when the entry is already downloaded, calls the
   * callback at once with 0 on this thread. It needs updateDescriptorEntry from a prior check,
   * because this method and every callback read it. The handled callbacks clear the flag.
   */
  public void downloadUpdates(String channelId, String[] install4jArgs, boolean installMode,
      UpdateTrigger trigger) {
    isDownloadingUpdate = true;

    // With an override set, {"-q", "-Dinstall4j.keepLog=true"} becomes those two arguments plus
    // "-VupdatesUrl=<url>" at the end.
    String[] argsWithUrl = addUrlArgument(install4jArgs);

    Consumer callback = integer -> {
    };

    switch (trigger) {
      case STARTUP:
        // Clears the startup flag before installing, so the flag is not acted on again by a later
        // check.
        callback = (Consumer<Integer>) integer -> {
          if (Install4jHelper.isUpdateScheduled()) {
            saveUpdateOnNextStartup(false);
            update();
          }

          TelemetryLogger.INSTANCE
              .logUpdateDownload(AppInfo.getManifest2().getLongVersion(), updateDescriptorEntry.getNewVersion(),
                  integer);

          isDownloadingUpdate = false;
        };
        break;

      case AUTO:
        // Clears the reminder and sends the scheduled event, which the observer turns into an
        // update notice.
        callback = (Consumer<Integer>) integer -> {
          if (Install4jHelper.isUpdateScheduled()) {
            saveRemindMeLater(false);
            setChanged();
            notifyObservers(getUpdateScheduledEvent());
          }

          TelemetryLogger.INSTANCE
              .logUpdateDownload(AppInfo.getManifest2().getLongVersion(), updateDescriptorEntry.getNewVersion(),
                  integer);

          isDownloadingUpdate = false;
        };
        break;

      case MANUAL:
        callback = (Consumer<Integer>) integer -> {
          // Only the manual path looks at the exit code: 0 means downloaded, and any other value
          // means failure.
          if (integer == 0) {
            setChanged();
            notifyObservers(UpdateEvent.UPDATE_DOWNLOADED);
          } else {
            setChanged();
            notifyObservers(UpdateEvent.UPDATE_FAILED);
          }

          TelemetryLogger.INSTANCE
              .logUpdateDownload(AppInfo.getManifest2().getLongVersion(), updateDescriptorEntry.getNewVersion(),
                  integer);

          isDownloadingUpdate = false;
        };
        break;

      default:
        break;
    }

    try {
      if (!updateDescriptorEntry.isDownloaded()) {
        Install4jHelper
            .launchApplication(channelId, argsWithUrl, installMode, new Callback(callback, () -> {
            }));
      } else {
        // Passing 0 sends an already-downloaded entry down the success path of the chosen
        // callback.
        callback.accept(0);
      }
    } catch (IOException e) {
      Logger.error(e.getMessage());
    }
  }

  private UpdateEvent getUpdateReadyEvent() {
    // When the checker allows the update, this returns the NON_COMM events, otherwise the COMM
    // ones; the dialog factory gives each kind a different dialog.
    if (licenseChecker.isUpdateAllowed()) {
      return UpdateEvent.UPDATE_READY_NON_COMM;
    } else {
      return UpdateEvent.UPDATE_READY_COMM;
    }
  }

  private UpdateEvent getUpdateScheduledEvent() {
    if (licenseChecker.isUpdateAllowed()) {
      return UpdateEvent.UPDATE_SCHEDULED_NON_COMM;
    } else {
      return UpdateEvent.UPDATE_SCHEDULED_COMM;
    }
  }

  public void update() {
    // Runs the scheduled install4j update quietly with a splash text and passes a callback that
    // closes the main window asynchronously on the display thread.
    Install4jHelper.executeScheduledUpdate(Arrays.asList("-q", "-splash", "Updating " + AppInfo.getName() + "..."), true, () -> SwtUtils.asyncExecOnDisplay(() -> AppWindow.getShell().close()));
  }

  public void scheduleUpdate() {
    // Only sets the flag; the next automatic check sees it and downloads with the STARTUP trigger,
    // whose callback installs the update.
    saveUpdateOnNextStartup(true);
  }

  public void remindMeOnNextStart(boolean countDown) {
    // A countDown of false decrements the stored reminder count. Both reminder methods reset the
    // skip flag, and this one also clears remind-later, so the next automatic check offers the
    // update again.
    if (!countDown) {
      saveDecRemindMeLaterCount();
    }
    saveSkipThisVersion(false);
    saveRemindMeLater(false);
  }

  public void remindMeLater(boolean countDown) {
    if (!countDown) {
      saveDecRemindMeLaterCount();
    }
    saveSkipThisVersion(false);
    saveRemindMeLater(true);
    // Postpones the offer until three days after this call, using the same local-as-UTC conversion
    // that checkForUpdates reads back.
    saveRemindMeOn(LocalDateTime.now().plusDays(3).toInstant(ZoneOffset.UTC).toEpochMilli());
  }

  public int getRemindMeLaterCount() {
    try {
      // The count is kept per application version, so each new version starts from the default of
      // 3, which is also used when the value is missing or unparsable.
      String key = "remindMeCount" + AppInfo.getManifest2().getLongVersion();
      return Integer.parseInt(propertyStore.get(key));
    } catch (NumberFormatException ignore) {
    }
    return 3;
  }

  public void skipThisVersion() {
    saveSkipThisVersion(true);
    // Needs updateDescriptorEntry from a prior check and records its version, which
    // checkForUpdates compares against later.
    saveSkippedVersion(updateDescriptorEntry.getNewVersion());
  }


  private void saveUpdateOnNextStartup(boolean value) {
    if (propertyStore != null) {
      propertyStore.setValue("updateOnNextStartup", value);
      propertyStore.save();
    }
  }

  private void saveRemindMeLater(boolean value) {
    if (propertyStore != null) {
      propertyStore.setValue("remindMeLater", value);
      propertyStore.save();
    }
  }

  private void saveRemindMeOn(long value) {
    if (propertyStore != null) {
      propertyStore.setValue("remindMeOn", value);
      propertyStore.save();
    }
  }

  private void saveDecRemindMeLaterCount() {
    if (propertyStore != null) {
      // The first decrement for a version reads the default of 3 and stores 2.
      int count = getRemindMeLaterCount() - 1;
      String key = "remindMeCount" + AppInfo.getManifest2().getLongVersion();
      propertyStore.setValue(key, count);
      propertyStore.save();
    }
  }

  private void saveSkipThisVersion(boolean value) {
    if (propertyStore != null) {
      propertyStore.setValue("skipThisVersion", value);
      propertyStore.save();
    }
  }

  private void saveSkippedVersion(String value) {
    if (propertyStore != null) {
      propertyStore.setProperty("skippedVersion", value);
      propertyStore.save();
    }
  }

  public String getAvailableVersion() {
    if (updateDescriptorEntry == null) {
      // An empty result fails isInvalidVersion, so the observer shows no notice.
      return "";
    } else {
      return updateDescriptorEntry.getNewVersion();
    }
  }

  private String getUrlFromJVMOptions(String prefix) {
    String argument = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
        .filter(arg -> arg.startsWith(prefix))
        .findFirst()
        .orElse("");

    // With no matching argument, the empty default has no '=', so indexOf returns -1 and
    // substring(0) gives ""; "-DupdateUrl=abc" gives "abc".
    return argument.substring(argument.indexOf('=') + 1);
  }

  private String[] addUrlArgument(String[] arguments) {
    if (urlArgument == null || urlArgument.isEmpty()) {
      return arguments;
    }

    // Copies the arguments and puts the URL argument last, leaving the caller's array as it was.
    String[] result = new String[arguments.length + 1];
    for (int i = 0; i < arguments.length; i++) result[i] = arguments[i];
    result[result.length - 1] = urlArgument;

    return result;
  }

}
