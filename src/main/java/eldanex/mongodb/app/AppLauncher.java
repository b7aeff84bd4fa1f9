/*
 * Starts the desktop client, runs its SWT event loop on the calling thread until the main shell is
 * disposed, and then tears everything down. run() restores saved session state and starts the
 * TypeScript engine in parallel with creating the Display and main shell. It joins the state
 * restore before wiring the caches, the state manager and the main window, then goes through the
 * license, encryption and trial checks before starting background tasks and telemetry. Services
 * started along the way register shutdown hooks, which run after the loop ends. The static fields
 * set by run() (UI thread, display, shell, window) are shared by the other static methods, and
 * runOffloaded lets UI-thread code wait on another thread while events keep being dispatched.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.Policy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.docs.ui.BaseAnalysisManager;
import app.analysis.AnalysisManager;
import t3.common.errors.reporting.CaughtExceptionHandler;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.certificates.LicenseRefresher;
import t3.common.license2.DaysLeftLicense;
import t3.common.license.trial.ExpiryCheck;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.wizard.ActivationWizard;
import t3.eldanex.gui.activation.NoLicenseDialog;
import t3.eldanex.gui.banner.fetch.PushNotificationManager;
import app.history.DatabaseCompactor;
import app.history.HistoryCleaner;
import app.db.sqlite.PooledSqliteDataSource;
import app.collection.history.ui.CollectionHistoryHelper;
import app.model.ResourcePositionCache;
import app.cache.FolderCache;
import app.cache.ResourceCache;
import app.sharing.invites.InvitationManager;
import app.notification.NotificationService;
import app.task2.TaskScheduler;
import app.task2.TaskManager;
import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.Predicates2;
import app.utils.TempFileCleaner;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.connman.DefaultConnectionInfoLookup;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.LocalCredentialStore;
import t3.utils.connman.version.LicenseDate;
import t3.utils.crypto.EncryptionMode;
import t3.utils.ai.passwords.PasswordEncryptionCheck;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.gui.settings.EncryptionSettingsPanel;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.eula.EulaContent;
import t3.utils.gui.eula.Fingerprint;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.wizard.BaseWizardDialog;
import t3.utils.gui.wizard.SettingsStore;
import app.utils.TextUtils2;
import app.utils.online.updates.UpdateManager;
import app.utils.state.StateManager;
import app.utils.state.UiTaskQueue;
import app.utils.settings.AppProperties;
import t3.utils.widgets.SwtUtils;
import t3.utils.swt.debug.ResourceMonitor;
import t3.utils.telemetry.TelemetryFileLogger;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.telemetry.TelemetrySender;
import t3.utils.tool.ToolLocators;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.events.ProgressTracker;
import app.utils.AppPaths;

public class AppLauncher {
  static {
    // Runs once when the class loads, so the Bouncy Castle provider is registered with
    // java.security before run() or any other method of this class executes.
    Security.addProvider(new BouncyCastleProvider());
  }

  /**
   * True from the start of showLoginDialog until the wizard closes with result 0; a non-zero
   * result exits the process first, so on that path it is never reset.
   */
  private static boolean dialogOpen;
  private static AppController appController;
  /**
   * Captured at the start of run(); the uncaught-exception handler and runOffloaded compare
   * against it to tell the SWT event-loop thread from other threads.
   */
  private static Thread uiThread;
  private static Display display;
  private static Shell mainShell;
  private static AppWindow mainWindow;
  private static final int FIRST_BUTTON_INDEX = 0;

  /**
   * Must be called once, on the thread that will own the Display; the getters and helpers below
   * rely on the static fields it sets.
   */
  public static void run() {
    // The thread that runs the SWT event loop.
    uiThread = Thread.currentThread();

    // Log all exceptions on any thread.
    Thread.setDefaultUncaughtExceptionHandler((thread, t) -> {
      // Report only errors on the UI thread.
      if (thread == uiThread) {
        CaughtExceptionHandler.getInstance().handleCaughtException(t);
      }
      // Always log.
      Logger.error(t, "Uncaught exception on thread {}", thread.getName());
    });

    AppInfo.initialize();

    // Reading the saved state runs on the common pool while the Display and theme are set up; it
    // is joined further down, before any cache or the StateManager is used.
    CompletableFuture stateReady = restoreStateAsync();

    startTypeScriptEngine();
    AppInfo.addLowPriorityShutdownHook(AppLauncher::shutdownTypeScriptEngine);

    if (Platform2.isWindows()) {
      Display.setAppName("3TSoftwareLabs.Studio3T");
    } else {
      Display.setAppName(AppInfo.getName());
    }

    ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());

    ResourceMonitor resourceMonitor = null;
    if (AppInfo.isDebug()) {
      resourceMonitor = new ResourceMonitor();
      display = resourceMonitor.getDisplay();
    } else {
      display = new Display();
    }
    ThemeSettings.instance.applyTheme(display);
    logDpi(display);

    // Only the exact value "true" aborts startup, with a RuntimeException thrown before the main
    // shell exists; any other value, or no property, continues.
    if (StringUtils.isNotBlank(System.getProperty("3t.force-crash")) && System.getProperty("3t.force-crash").equals("true")) {
      throw new RuntimeException("Forced RuntimeException");
    }

    FontManager.applyEditorFontPreference();

    mainShell = new Shell(display, SWT.SHELL_TRIM);

    // Needs a parent shell, so it can only run after the main shell has been created.
    PasswordEncryptionCheck.checkPasswords(mainShell);

    applyStartupSettings();

    // Blocks until restoreStateAsync has finished; if restoring threw, join rethrows it as a
    // CompletionException and run() ends here.
    stateReady.join();

    FolderCache.INSTANCE.setupEventHandler();
    ResourceCache.INSTANCE.setupEventHandler();
    ResourcePositionCache.INSTANCE.setupEventHandler();
    InvitationManager.INSTANCE.setupEventHandler();
    // The notification service starts on the common pool in parallel with the window setup and is
    // joined just before the license check.
    CompletableFuture notificationsReady = CompletableFuture.runAsync(NotificationService.INSTANCE::start);
    AppInfo.addLowPriorityShutdownHook(NotificationService.INSTANCE::onApplicationShutdown);

    // With session restore turned off, the state just read is discarded before the manager starts,
    // so the manager starts from an empty state.
    if (!AppProperties.getInstance().isSessionRestoreEnabled()) {
      StateManager.getInstance().clear();
    }
    StateManager.getInstance().start();
    AppInfo.addLowPriorityShutdownHook(StateManager.getInstance()::stop);

    LocalCredentialStore.INSTANCE.loadSharedResourcesSettings();

    mainWindow = AppWindow.getOrCreate(mainShell);

    // Runs after applyStartupSettings has reloaded the license, because the stored install id
    // includes the license edition's app name.
    initializeInstallId();
    appController = new AppController(mainWindow);

    TempFileCleaner.eraseTempFiles();

    appController.applySettings();

    mainWindow.bringToFront();

    // The license check waits here until NotificationService.start has returned.
    notificationsReady.join();
    checkLicenseAtStartup();
    mainWindow.showSummerSurvey();

    initializeTelemetry();

    LicenseRefresher.getInstance().startPeriodicRefresh();

    final ConnectionManager2 connectionManager = appController.getConnectionManager();
    DefaultConnectionInfoLookup.setLookup(connectionManager);
    final BaseAnalysisManager analysisManager = new AnalysisManager(connectionManager);
    analysisManager.setRefreshAction(() -> mainWindow.applyResetFlags(AppWindow.getShell()));
    mainWindow.setAnalysisManager(analysisManager);

    Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

    // Only ERROR and WARNING statuses from JFace reach the logger; the switch has no default
    // branch, so INFO, OK and CANCEL statuses are dropped.
    Policy.setLog(status -> {
      switch (status.getSeverity()) {
        case IStatus.ERROR ->
          Logger.error(status.getException(), status.getMessage());
        case IStatus.WARNING ->
          Logger.warn(status.getException(), status.getMessage());
      }
    });

    // The native-resource monitor window opens only in debug mode and only when the
    // showSwtNativeResourceMonitor property is present; finalMonitor exists because the lambda
    // needs an effectively final variable.
    if (AppInfo.isDebug() && resourceMonitor != null && System.getProperty("showSwtNativeResourceMonitor") != null) {
      ResourceMonitor finalMonitor = resourceMonitor;
      SwtUtils.asyncExecOnDisplay(() -> finalMonitor.showMonitor(AppWindow.getShell(), Collections.singleton("t3.")));
    }

    // For SWT errors, the active tab's content is disposed first. Shutdown hooks then run and the
    // error is reported before the window shell is disposed.
    display.setErrorHandler(e -> {
      mainWindow.getTabArea().getActiveTab().getContent().dispose();
      AppInfo.runShutdownHooks();
      CaughtExceptionHandler.getInstance().handleCaughtException(e);
      AppWindow.getShell().dispose();
    });
    // Runtime exceptions reaching the display are reported, the window is flagged as shutting
    // down, and its shell is disposed; unlike the error handler above, no shutdown hooks run here.
    display.setRuntimeExceptionHandler(e -> {
      CaughtExceptionHandler.getInstance().handleCaughtException(e);
      mainWindow.setShuttingDown(true);
      AppWindow.getShell().dispose();
    });

    try {
      // Any exception from the upgrade prompt, not just a refusal, ends the process with exit code
      // -1.
      checkEncryptionUpgrade(display);
    } catch (Exception e) {
      Logger.error(e, "Unexpected exception while updating the encryption.");
      System.exit(-1);
    }

    mainWindow.runStartupChecks();

    checkTrialExpiry();

    // Duplicate script ids are fixed after loading and before the scheduler starts, so the
    // scheduler only sees the corrected task list.
    TaskManager.getInstance().loadTasks();
    TaskManager.getInstance().fixDuplicateScriptIds();
    TaskScheduler.INSTANCE.start();
    AppInfo.addLowPriorityShutdownHook(TaskScheduler.INSTANCE::stop);
    UiTaskQueue.INSTANCE.start();
    UiTaskQueue.INSTANCE.post(UpdateManager.getInstance()::checkForUpdates);
    AppInfo.addLowPriorityShutdownHook(UiTaskQueue.INSTANCE::stop);

    System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");

    // Clean up old bundles in a background thread.
    startBundleCleaner();

    // Milliseconds elapsed since MongoClientApp.startTime was recorded, logged once the window,
    // the license checks and the task scheduler are up.
    var startupDuration = System.currentTimeMillis() - MongoClientApp.startTime;
    Logger.info("Application startup took " + startupDuration + "ms");

    registerBackgroundServices();

    if (FeatureFlags.PUSH_NOTIFICATIONS.isEnabled()) {
      PushNotificationManager.start();
    }

    try {
      // Runs until the main shell is disposed; a Throwable escaping dispatch is reported and ends
      // the loop, after which teardown still proceeds below.
      while (!mainShell.isDisposed()) {
        pumpEvents();
      }
    } catch (Throwable t) {
      CaughtExceptionHandler.getInstance().handleCaughtException(t);
    }

    if (AppInfo.isDebug() && resourceMonitor != null) {
      resourceMonitor.writeReport();
      resourceMonitor.closeMonitor();
    }

    // Teardown order is the registered shutdown hooks first (among them the TypeScript engine,
    // notification service, state manager, task scheduler and UI task queue), then the controller,
    // and the Display last.
    AppInfo.runShutdownHooks();
    appController.dispose();
    display.dispose();
  }

  /**
   * Resolves the state file under the roaming home folder, named state.debug in debug mode, so
   * debug runs keep their state apart from normal runs. A failed read is reported through
   * asyncExecOnDisplay, so the error dialog only appears when the display dispatches queued
   * runnables.
   */
  private static CompletableFuture restoreStateAsync() {
    return CompletableFuture.runAsync(() -> {
      Path path = AppPaths.getHomeRoamingFile(AppInfo.isDebug() ? "state.debug" : "state");
      StopWatch stopWatch = StopWatch.createStarted();
      StateManager.initializeAt(path);
      if (StateManager.getInstance().hasReadFailed()) {
        SwtUtils.asyncExecOnDisplay(() ->
          MessageDialog.openError(
            AppWindow.getShell(),
            "Could not restore last session",
            "Studio 3T failed to read the saved state of your last session. " +
            "This has most probably been caused by Studio 3T not terminating normally. " +
            "Please excuse the inconvenience."
          )
        );
      }
      stopWatch.stop();
      Logger.debug("Initializing state took {} ms", stopWatch.getTime(TimeUnit.MILLISECONDS));
    });
  }

  /**
   * All of this runs only when collection history is available. Compaction runs asynchronously,
   * and the HistoryCleaner starts only after it completes normally; if compaction completes
   * exceptionally, thenRun skips the cleaner. The size warning runs on the calling thread while
   * compaction may still be running.
   */
  private static void registerBackgroundServices() {
    if (CollectionHistoryHelper.isHistoryAvailable()) {
      DatabaseCompactor compactor = new DatabaseCompactor();
      CompletableFuture compaction = compactor.runCompactionAsync();
      compaction.thenRun(() -> {
        HistoryCleaner cleaner = new HistoryCleaner();
        cleaner.start();
      });

      warnLargeCollectionHistory();

      // Registers ApplicationShutdownHandler, which rotates keys and closes history tabs and
      // SQLite connections, as the encryption panel's key-store converter.
      EncryptionSettingsPanel.registerKeyStoreConverter(new ApplicationShutdownHandler());
    }
  }

  /**
   * Only one of the three trial branches runs: start a trial, renew an expired license, or
   * otherwise, including whenever a license is present, store and save the current build info. The
   * license is then installed and reloaded so the later checks see it.
   */
  private static void applyStartupSettings() {
    //trial settings
    if (AppInfo.isTrialStartRequired() && !AppInfo.isLicensed()) {
      AppInfo.startTrial();
    } else if (AppInfo.isRenewalDue() && !AppInfo.isLicensed()) {
      ExpiryCheck expiryCheck = new ExpiryCheck(AppInfo.getManifest2());
      if (expiryCheck.isExpired()) {
        AppInfo.renewLicense();
      }
    } else {
      AppProperties.getInstance().setBuildInfo(AppInfo.getManifest2());
      AppProperties.getInstance().saveProperties();
    }

    // Install the license, with a shorter timeout once it has been checked.
    if (!AppInfo.isLicenseChecked()) {
      LicenseRefresher.getInstance().installLicenseWithTimeout(10000);
    } else {
      LicenseRefresher.getInstance().installLicenseWithTimeout(4000);
    }
    AppInfo.reloadLicense();

    if (!AppInfo.isLicenseChecked() && AppInfo.isSubscriptionLapsed()) {
      AppInfo.setLicenseChecked(false);
      AppInfo.reloadLicense();
    }
  }

  private static void checkEncryptionUpgrade(Display display) {
    // Only installations still on AES_CBC are prompted, and other modes pass straight through.
    // Button 0 switches the mode to AES_GCM; any other result exits the process with -1.
    if (AppProperties.getInstance().getEncryptionMode().equals(EncryptionMode.AES_CBC)) {
      int choice = MessageDialogs.showMessage(
        display.getActiveShell(),
        "Encryption",
        """
        To ensure your passwords and incremental execution states are securely stored, we have updated our encryption algorithm. Once updated, you will not be able to use them if you install version 2023.2 of Studio 3T or older.

        So that your data will be protected with our newest security encryption, you must update now to use Studio 3T.""",
        2,
        new String[]{" Update encryption and continue ", "Exit Studio 3T"},
        0
      );
      if (choice == 0) {
        AppProperties.getInstance().setEncryptionMode(EncryptionMode.AES_GCM);
      } else {
        System.exit(-1);
      }
    }
  }

  private static void warnLargeCollectionHistory() {
    try {
      if (CollectionHistoryHelper.isHistoryAvailable() && Files.exists(PooledSqliteDataSource.historyDir)) {
        long size = FileUtils.sizeOfDirectory(PooledSqliteDataSource.historyDir.toFile());
        // Warns only when neither purge by date nor purge by size is enabled and the history
        // folder exceeds 1_073_741_824 bytes (1 GiB); for example, a 1.5 GiB folder with both
        // purges off triggers the dialog.
        if (
          !AppProperties.getInstance().isEnablePurgeCollectionHistoryByDateLimit() &&
          !AppProperties.getInstance().isEnablePurgeCollectionHistoryBySizeLimit() &&
          size > 1_073_741_824L) {
          final String sizeOfTheFolder = TextUtils2.formatBytes(size);
          int result = MessageDialogs.showRememberedMessage(
            getMainShell(),
            "Collection History",
            "Size of Collection History is " + sizeOfTheFolder + ". We recommend clearing this data or adjusting the clearing options in the Collection History preferences.",
            2,
            "CollectionHistoryInformationSizeOfFolderIsHuge",
            new String[]{"Open Preferences", IDialogConstants.OK_LABEL},
            0,
            0
          );
          // Result 0 is the first button, Open Preferences, which opens the Collection History
          // page of the preferences dialog.
          if (result == 0) {
            DialogLauncher.showPreferences(getMainShell(), SettingsCategory2.COLLECTION_HISTORY);
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including one from sizing the folder, is only logged, so startup continues.
      Logger.error(e);
    }
  }

  private static void startBundleCleaner() {
    // The cleanup runnable from ToolLocators runs on its own named thread, so startup does not
    // wait for it.
    NamedThread bundleCleaner = new NamedThread(ToolLocators.cleanupThirdParty(), "oldBundleCleaner");
    bundleCleaner.start();
  }

  public static void checkLicenseAtStartup() {
    if (!AppInfo.isLicenseChecked()) {
      AppInfo.reloadLicense();
    }
    // Show the login dialog when there is no license or the stored fingerprint does not match.
    Fingerprint storedFingerprint = EulaContent.getInstance().getFingerprint();
    // accept is also true when a stored fingerprint exists but no EULA acceptance is recorded for
    // it; checkLicenseStatus runs afterwards in every case.
    boolean accept = AppInfo.getLicense().isNone() ||
                     !storedFingerprint.hasValue() ||
                     !AppProperties.getInstance().isEulaAccepted(storedFingerprint);
    if (accept) {
      showLoginDialog();
    }
    checkLicenseStatus();
  }

  /**
   * Only a result of 0 from the wizard lets the application continue; anything else clears the
   * wizard's cached license and exits with -1.
   */
  public static void showLoginDialog() {
    dialogOpen = true;
    refreshLicenseState();

    ActivationWizard wizard = new ActivationWizard();
    BaseWizardDialog dialogHelper = new ExitWizardDialog(mainShell, wizard,
        SettingsStore.NONE,
        Platform2.isWindows(), false, false, wizard);
    int width = SwtUtils.scaleX(646);
    int height = SwtUtils.scaleY(394);
    dialogHelper.setSize(width, height);
    Rectangle parentDialogRect = AppWindow.getShell().getBounds();

    Point newTopLeft = Geometry.centerPoint(parentDialogRect);
    // The dialog is centred horizontally on the window shell. Vertically, its top sits two thirds
    // of the dialog height above the shell's centre, clamped so the bottom stays inside the shell
    // and, taking precedence, the top never goes above the shell. Example with shell y 0, height
    // 800 and dialog height 394: 400 - 262 = 138, the min with 800 - 394 = 406 gives 138, and the
    // max with 0 gives 138.
    dialogHelper.setLocation(
        newTopLeft.x - width / 2,
        Math.max(parentDialogRect.y, Math.min(
            newTopLeft.y - height * 2 / 3,
            parentDialogRect.y + parentDialogRect.height - height)));
    if (dialogHelper.open() != 0) {
      wizard.clearCachedLicense();
      System.exit(-1);
    }

    dialogOpen = false;
    // Reloaded after the wizard closes, so the AppInfo.getLicense calls that follow, such as those
    // in checkLicenseStatus, read the current license.
    AppInfo.reloadLicense();
  }

  public static void checkLicenseStatus() {
    // A free license is what counts as a lapsed subscription here; together with the robo flag and
    // inactive status, these three flags decide whether NoLicenseDialog is shown.
    boolean isLapsedSubscriptionLicense = AppInfo.getLicense().isFree();
    if (Predicates2.isDialogRequired(AppInfo.getLicense().isRobo(),
        isLapsedSubscriptionLicense, !AppInfo.getLicense().getStatus().isActive())) {
      refreshLicenseState();
      NoLicenseDialog messageDialog = new NoLicenseDialog(AppWindow.getShell());
      handleLogoutChoice(messageDialog.open());
    }
  }

  /**
   * Result 2 logs the user out and reloads the license, plus the window when one exists, then
   * reopens the login wizard, which itself exits on a non-zero result; every other result ends the
   * process with exit code 0.
   */
  private static void handleLogoutChoice(int logout) {
    if (logout == 2) {
      LicenseRegistry.getAccountManager().logUserOut();
      AppInfo.reloadLicense();
      AppWindow appWindow = AppWindow.getInstance();
      if (appWindow != null) {
        appWindow.reloadAppWindow();
      }
      showLoginDialog();
    } else {
      System.exit(0);
    }
  }

  public static boolean isLoginDialogOpen() {
    return dialogOpen;
  }

  /**
   * Sampled from the task bar's collapsed state on each refreshLicenseState call until
   * licenseChecked is set; after that it keeps its last value, which is false.
   */
  private static boolean licenseValid;
  private static boolean licenseChecked = false;

  /**
   * Every call closes all tabs. Until the sidebar has been collapsed here once, each call
   * resamples whether the task bar is collapsed, and if it is expanded, collapses it and sets
   * licenseChecked so neither step happens again. Requires mainWindow, so it must not run before
   * run() has created the window.
   */
  public static void refreshLicenseState() {
    if (!licenseChecked) {
      licenseValid = mainWindow.getTaskBar().isCollapsed();
    }

    mainWindow.closeTabs();

    if (!licenseValid && !licenseChecked) {
      licenseChecked = true;
      mainWindow.getTaskBar().collapseSidebar();
    }
  }

  public static boolean isLicenseValid() {
    return licenseValid;
  }

  private static void checkTrialExpiry() {
    // Installations of 2023.4.0 or later are skipped.
    var whenInstalled = AppProperties.getInstance().getFirstInstalledAppVersionParsed();
    var FREE_EDITION_BETA_END_DATE = LicenseDate.of(2023, 4, 0);
    if (whenInstalled.isAtLeast(FREE_EDITION_BETA_END_DATE)) {
      return;
    }
    LicenseManager2 licenseManager = new LicenseManager2();
    AppProperties props = AppProperties.getInstance();
    LocalDate now = LocalDate.now();
    License license = licenseManager.getEnterpriseLicense();
    if (license instanceof DaysLeftLicense) {
      LocalDate expiry = ((DaysLeftLicense) license).getExpiryDate();
      if (AppInfo.getLicense().isFree() && Strings.isNullOrEmpty(props.getDateShownFreeUserNotification1()) && expiry.isBefore(now)) {
        // No notification is shown here at the moment.
      }
    }
  }

  public static void showFreeEditionForm() {
    LocalDate now = LocalDate.now();
    // Unpadded day-month-year; for example, day 5 of month 3 gives "5-3-" followed by the year.
    // The value is saved after the notice is shown and is what getDateShownFreeUserNotification1
    // returns, which checkTrialExpiry tests for emptiness.
    String lastShownDate = now.getDayOfMonth() + "-" + now.getMonthValue() + "-" + now.getYear();

    NoticeManager.instance.show(
        new NoticeConfig(
            NoticeType.INFO,
            "Welcome to Studio 3T Free!",
            "You have chosen the Free edition of Studio 3T! Could you please complete this short form? It would really help us improve Studio 3T. It will only take 1 minute.",
            "Go to Form",
            () -> Program.launch("https://forms.example/free-edition-feedback"),
            true
        ));

    AppProperties.getInstance().setDateShownFreeUserNotification1(lastShownDate);
    AppProperties.getInstance().saveProperties();
  }

  /**
   * Dispatches one pending event, or sleeps until the display is woken when none is pending;
   * runOffloaded wakes it so its loop can notice the job has finished.
   */
  private static void pumpEvents() {
    if (!display.readAndDispatch()) {
      display.sleep();
    }
  }

  /** Allows for returning while pumping the event loop. */
  public static void runWithUiPumping(Runnable r) {
    // The sentinel is never set, so this returns only when r finishes or its thread dies.
    AtomicBoolean sentinel = new AtomicBoolean(false);
    runOffloaded(r, sentinel, Thread.NORM_PRIORITY);
  }

  /**
   * Allows running any logic while pumping the UI thread.
   * It returns if either the sentinel is set asynchronously, or if the method that is run finished.
   * Such distinction is for running some blocking UI action, but still being able to react to some underlying action
   * as well.
   *
   * If you catch yourself setting the sentinel to true before the method returns, then this can be converted to just
   * {@link #runWithUiPumping(Runnable)}.
   */
  public static void runOffloaded(Runnable r, AtomicBoolean sentinel, int jobPrio) {
    // Off the UI thread there is no event loop to keep alive, so r runs inline and the sentinel
    // and priority are ignored.
    if (Thread.currentThread() != uiThread) {
      r.run();
      return;
    }
    AtomicBoolean methodFinished = new AtomicBoolean(false);
    // methodFinished is set in finally, so a throwing r also ends the wait; that exception then
    // reaches the default handler on the offload thread, which only logs it.
    NamedThread thread = new NamedThread(() -> {
      try {
        r.run();
      } finally {
        methodFinished.set(true);
        // In case we're stuck in a sleep.
        SwtUtils.asyncExecIfAlive(display, () -> display.wake());
      }
    }, "offload");
    thread.setPriority(jobPrio);
    thread.start();
    // Pumps until the caller sets the sentinel, r finishes, or the worker thread has died.
    while (!sentinel.get() && !methodFinished.get() && thread.isAlive()) {
      pumpEvents();
    }
    // Reached with a live worker only through the sentinel; the worker is interrupted but not
    // joined, so r may keep running if it ignores interrupts.
    if (thread.isAlive()) {
      thread.interrupt();
    }
  }

  private static void initializeTelemetry() {
    // LicenseTypeVisitor turns the current license into a label such as TRIAL or NONE for
    // telemetry.
    String licenseType = AppInfo.getLicense().accept(new LicenseTypeVisitor());

    TelemetryLogger.INSTANCE.setAppVersion(AppInfo.getVersion());
    TelemetryLogger.INSTANCE.setLicenseType(licenseType);
    TelemetrySender.INSTANCE.initialize();
    // Writing telemetry to a file needs both debug mode and the 3t.logTelemetryToFile property;
    // the property's value is not checked.
    if (AppInfo.isDebug() && System.getProperties().containsKey("3t.logTelemetryToFile")) {
      TelemetryFileLogger.INSTANCE.initialize();
    }

    ProgressTracker.INSTANCE.initialize();
  }

  private static void initializeInstallId() {
    // Written only once, since a non-empty stored value returns at once and null counts as empty.
    // The stored form is the full app name, a $, then the version, so name N and version V give
    // N$V.
    String firstVersion = Strings.nullToEmpty(AppProperties.getInstance().getFirstInstalledAppVersion());
    if (!firstVersion.isEmpty()) {
      return;
    }
    String appNameAndEdition = AppInfo.getLicense().getEdition().getFullAppName();
    String firstVersionToStore = appNameAndEdition + "$" + AppInfo.getVersion();
    AppProperties.getInstance().setFirstInstalledAppVersion(firstVersionToStore);
    AppProperties.getInstance().saveProperties();
  }

  /**
   * The callback receives the startup outcome. On success, a separate thread runs three warm-up
   * cycles and then calls onWarmedUp, so the warm-up happens off the callback's thread. The logged
   * duration spans from just before startup to the callback.
   */
  private static void startTypeScriptEngine() {
    long start = System.currentTimeMillis();
    TypeScriptEngine engine = TypeScriptEngine.getInstance();
    engine.startup(success -> {
      long duration = System.currentTimeMillis() - start;
      if (success) {
        Logger.info("Startup of TypeScriptEngine succeeded after " + duration + "ms");
        new NamedThread(
          () -> {
            for (int i = 1; i <= 3; i++) {
              Logger.debug("Warming up the TypeScriptEngine, cycle {}.", i);
              long cycleStart = System.currentTimeMillis();
              engine.warmUp();
              Logger.debug(
                "Warmup cycle {} completed, took {} ms.",
                i,
                System.currentTimeMillis() - cycleStart
              );
            }
            engine.onWarmedUp();
          },
          "TypeScriptEngineWarmupThread"
        ).start();
      } else {
        Logger.info(engine.getStartupError(), "Startup of TypeScriptEngine failed after " + duration + "ms");
      }
    });
  }

  /**
   * Registered as a low-priority shutdown hook in run(); it only logs whether engine shutdown
   * succeeded and how long it took.
   */
  private static void shutdownTypeScriptEngine() {
    long start = System.currentTimeMillis();
    TypeScriptEngine engine = TypeScriptEngine.getInstance();
    engine.shutdown(success -> {
      long duration = System.currentTimeMillis() - start;
      if (success) {
        Logger.info("Shutdown of TypeScriptEngine succeeded after " + duration + "ms");
      } else {
        Logger.info(engine.getStartupError(), "Shutdown of TypeScriptEngine failed after " + duration + "ms");
      }
    });
  }

  private static void logDpi(Display display) {
    // A null display is tolerated, and nothing is logged for it.
    if (display == null) {
      return;
    }
    Point dpi = display.getDPI();
    Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
  }

  /**
   * Null until run() has created the main shell; the same holds for getMainWindow below.
   */
  public static Shell getMainShell() {
    return mainShell;
  }

  public static AppWindow getMainWindow() {
    return mainWindow;
  }
}
