/*
 * Starts the desktop client. It sets SWT and JNA system properties, configures tinylog, refuses to
 * run outside dev builds when the JVM arguments allow agents or attaching, and checks that the
 * user settings directory is usable. It then loads application info and properties and hands over
 * to AppLauncher. Each blocking check shows its own SWT dialog and exits before the main window
 * exists. restartApplication closes the main shell and relaunches through install4j.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.policies.SizePolicy;
import org.pmw.tinylog.writers.ConsoleWriter;
import org.pmw.tinylog.writers.RollingFileWriter;

import t3.common.license.LicenseDumper;
import t3.common.jar.JarVerifier;
import app.history.HistoryCleaner;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.install4j.Install4jHelper;
import app.utils.AppPaths;
import t3.utils.features.PolicyReader;
import t3.utils.ai.passwords.PasswordEncryptionCheck;
import app.utils.settings.AppProperties;
import app.utils.state.StateRegistry;

public class MongoClientApp {
    public static long startTime = System.currentTimeMillis();

    static {
        // Registers the Bouncy Castle security provider in the static initializer, before main
        // runs.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void main(String[] args) {
        // Set before any Display is created, since SWT reads swt.autoScale when it starts. macOS
        // turns scaling off and other platforms use integer200.
        if (Platform2.isMac()) {
            System.setProperty("swt.autoScale", "false");
        } else {
            System.setProperty("swt.autoScale", "integer200");
        }

        System.setProperty("jna.nosys", "true");
        // Logging is configured first so the version line and every later startup failure reach
        // the log file.
        configureLogging();

        VersionLogger.logVersion();

        final List<String> jvmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
        // In a non-dev build the process exits with status 1 unless the arguments disable the
        // attach mechanism and load no agent.
        if (hasBlockingJvmArgs(jvmArgs)) {
            showStartupFailure(jvmArgs);
            System.exit(1);
        }

        if (!checkUserSettingsDirectory()) {
            System.exit(1);
        }
        AppInfo.initialize();
        AppProperties.reloadInstance();
        AppProperties.getInstance().initToolGroups();

        JarVerifier.startVerification();

        // A license meant for newer versions stops startup with exit code -1 after the update
        // dialog.
        if (AppInfo.hasLicenseFromNewerVersion()) {
            showUpdateDialog();
            System.exit(-1);
        }

        PasswordEncryptionCheck.addListener(() -> HistoryCleaner.deleteCacheDir());

        if (Arrays.asList(args).contains("--log-licenses")) {
            Logger.info(LicenseDumper.dump());
        }

        AppLauncher.run();
    }

    private static void showStartupFailure(List<String> jvmArgs) {
        // Only -javaagent entries decide the message; when there are none, the failure is put down
        // to the attach mechanism.
        final List<String> agentLines = jvmArgs.stream()
                .filter(arg -> arg.startsWith("-javaagent"))
                .toList();
        String dialogMessage;
        if (agentLines.isEmpty()) {
            Logger.error("Virtual machine was started using -XX:-DisableAttachMechanism");
            dialogMessage = "Illegal Virtual Machine option";
        } else {
            Logger.error("Java Agent found: " + agentLines);
            dialogMessage = "Attached Java Agents found";
        }
        Display display = new Display();
        try {
            MessageDialog.openError(null, AppInfo.getName() + " - Failure", dialogMessage);
        } finally {
            display.dispose();
        }
    }

    /**
     * Returns true when startup must stop. For example, ["-XX:+DisableAttachMechanism"] has no
     * agent and attach disabled, so the result is false. An empty list leaves attach enabled, so
     * the result is true unless this is a dev build. A -XX:-DisableAttachMechanism anywhere in the
     * list cancels the plus form.
     */
    private static boolean hasBlockingJvmArgs(List<String> jvmArgs) {
        final boolean attachEnabled = jvmArgs.stream().anyMatch(arg -> arg.startsWith("-javaagent"));
        final boolean disableAttachMechanism = jvmArgs.stream().anyMatch(arg -> arg.startsWith("-XX:+DisableAttachMechanism")) && jvmArgs.stream().noneMatch(arg -> arg.startsWith("-XX:-DisableAttachMechanism"));
        return (attachEnabled || !disableAttachMechanism) && !AppInfo.isDevBuild();
    }

    public static void configureLogging() {
        Path logPath = AppPaths.getHomeAppFile("log.txt");
        if (logPath == null) {
            Logger.error("Unable to configure logging.");
            return;
        }

        applyProxySettings();

        // Keeps the current log plus up to 10 numbered rollovers, each rolled after 4 * 1024 *
        // 1024 = 4,194,304 bytes. Three classes are pinned to INFO while all others use
        // getLogLevel().
        Configurator defaultConfig = Configurator.defaultConfig()
                .writer(new RollingFileWriter(logPath.toString(), 10, new CountLabeler(), new SizePolicy(4 * 1024 * 1024)), "{date:yyyy-MM-dd'T'HH:mm:ssZ} [{thread}] {class}.{method}()\\n{level}: {message}")
                .level(VersionLogger.class, Level.INFO)
                .level(StateRegistry.class, Level.INFO)
                .level(AppController.class, Level.INFO)
                .level(getLogLevel());

        // The 3t.logToConsole property also mirrors log output to the console, and getLogLevel
        // then returns DEBUG.
        if (System.getProperties().containsKey("3t.logToConsole")) {
            defaultConfig.addWriter(new ConsoleWriter());
        }

        defaultConfig.activate();
    }

    /**
     * Runs before logging is activated, and only when the ROBO flag is on outside dev builds. It
     * overrides the manifest's long version with the policy reader's value when one is returned.
     */
    private static void applyProxySettings() {
        if (FeatureFlags.ROBO.isEnabled() && !AppInfo.isDevBuild()) {
            final String longVersion = PolicyReader.getCommunityEditionLongVersion();
            if (null != longVersion) {
                AppInfo.getManifest2().setLongVersion(longVersion);
            }
        }
    }

    private static Level getLogLevel() {
        if (System.getProperties().containsKey("3t.logToConsole")) {
            return Level.DEBUG;
        } else if (System.getProperties().containsKey("3t.logLevel") && !Strings.isNullOrEmpty(System.getProperty("3t.logLevel"))) {
            // The property value is upper-cased to match a Level constant, so "info" gives INFO; a
            // name that is no constant makes valueOf throw.
            return Level.valueOf(System.getProperty("3t.logLevel").toUpperCase());
        } else {
            return Level.WARNING;
        }
    }

    private static void showUpdateDialog() {
        Display display = new Display();
        Shell parent = new Shell(display);
        MessageBox mb = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
        mb.setText("Update Studio 3T");
        mb.setMessage("It looks like you have a previously installed license key that is only recognized by newer versions of Studio 3T. Perhaps you downgraded to an older version?\n" +
                "\n" +
                "You will need to install one of the latest versions of Studio 3T for your license to work.");
        mb.open();
        display.dispose();
    }

    /**
     * Returns false, after showing why, when the app's home directory is unavailable. The message
     * names the expected data directory under user.home, or says the home directory itself is
     * unknown.
     */
    private static boolean checkUserSettingsDirectory() {
        if (null == AppPaths.getHomeAppDir()) {
            String message;
            if (System.getProperty("user.home") == null) {
                message = AppInfo.getName() + " cannot determine the user's home directory.\n\n";
            } else {
                Path path = Paths.get(System.getProperty("user.home"), AppPaths.DATA_DIR_NAME);
                message = AppInfo.getName() + " cannot access directory '" + path.toAbsolutePath() + "'\n\n";
            }
            message += AppInfo.getName() + " needs read/write access to this directory to store its user settings.";

            Display display = new Display();
            try {
                MessageDialog.openError(null, AppInfo.getName() + " - Failure", message);
            } finally {
                display.dispose();
            }
            return false;
        }
        return true;
    }

    /**
     * Closes the main window and relaunches the application via an install4j call.
     */
    public static void restartApplication() {
        if (AppInfo.isDevBuild()) {
            MessageDialogs.showInformation(AppWindow.getShell(), "Dev version", "Restarting Studio 3T is not fully supported in development versions. It will now shutdown but you will need to restart it manually.");
        }
        try {
            AppWindow.getShell().close();
            // The relaunch runs only if the shell is actually disposed after close, so a close
            // that is vetoed leaves the app running without relaunching.
            if (AppWindow.getShell().isDisposed()) {
                Install4jHelper.launchApplication("2634", new String[]{"-Dinstall4j.keepLog=true"}, false, null);
            }
        } catch (IOException e) {
            MessageDialogs.showError(AppWindow.getShell(), "Failed to restart", "Studio 3T failed to restart, please try again later.");
        }
    }
}
