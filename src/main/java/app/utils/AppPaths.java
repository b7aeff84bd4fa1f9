package app.utils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

import app.system.AppContext;
import t3.utils.platform.TargetPlatform;

/**
 * Class with methods to get path to different app directories and files.
 */
public class AppPaths {

    /**
     * Resolved once when the class loads, so changing the flag later does not move the data
     * directory.
     */
    public static final String DATA_DIR_NAME = FeatureFlags.ROBO.isEnabled()
            ? ".3T_community" : ".3T";
    /**
     * A single lock serializes every directory creation here, so concurrent callers do not race to
     * create the same path.
     */
    private static final Object DIR_LOCK = new Object();

    /**
     * Gets application directory.
     *
     * @return Application directory path
     */
    public static Path getAppDir() {
        String appDir = "studio-3t";
        // Always false while appDir is a literal.
        if (appDir == null) {
            Logger.error("No app directory configured.");
            return null;
        }

        Path path = Paths.get(AppContext.environment().getUserHomeDir().getPath(),
                DATA_DIR_NAME, appDir);
        synchronized (DIR_LOCK) {
            try {
                // The path returned by createDirectories is used, and null is returned when it
                // fails. Callers must handle null.
                return AppContext.fileOperations().createDirectories(path);
            } catch (IOException e) {
                Logger.error(e, "Unable to create app directory for .");
                return null;
            }
        }
    }

    /**
     * Gets path to file in application directory.
     *
     * @param fileName file name
     * @return path to file
     */
    public static Path getAppFile(String fileName) {
        Path dir = getAppDir();
        if (dir == null) {
            return null;
        }

        return Paths.get(dir.toString(), fileName);
    }

    /**
     * Gets path to a file in roaming sub-directory.
     *
     * @param fileName name of the file
     * @return Path to the file in roaming directory
     */
    public static Path getAppRoamingFile(String fileName) {
        Path appDir = getAppDir();
        if (appDir == null) {
            return null;
        }

        // The roaming folder sits inside the app directory here, while getHomeRoamingDir uses the
        // top-level data directory.
        Path dir = Paths.get(appDir.toString(), "roaming");
        synchronized (DIR_LOCK) {
            try {
                AppContext.fileOperations().createDirectories(dir);
            } catch (IOException e) {
                Logger.error(e, "Failed to create a dir: {0}", dir);
                return null;
            }
        }

        return Paths.get(dir.toString(), fileName);
    }

    /**
     * Gets the path to app directory in current user's home directory.
     *
     * @return path to home app directory
     */
    public static Path getHomeAppDir() {
        Path path = Paths.get(AppContext.environment().getUserHomeDir().getAbsolutePath(),
                DATA_DIR_NAME);
        synchronized (DIR_LOCK) {
            try {
                return AppContext.fileOperations().createDirectories(path);
            } catch (IOException e) {
                Logger.error(e, "Failed to create a dir: {0}", path);
                return null;
            }
        }
    }

    /**
     * Gets path to file in app directory in current user's home directory.
     *
     * @param fileName name of the file
     * @return path to given file
     */
    public static Path getHomeAppFile(String fileName) {
        Path dir = getHomeAppDir();
        if (dir == null) {
            return null;
        }

        return Paths.get(dir.toString(), fileName);
    }

    /**
     * Gets the path to roaming sub-directory in current user's app directory.
     *
     * @return path to roaming app directory
     */
    public static Path getHomeRoamingDir() {
        Path path = Paths.get(AppContext.environment().getUserHomeDir().getAbsolutePath(),
                DATA_DIR_NAME, "roaming");
        synchronized (DIR_LOCK) {
            try {
                return AppContext.fileOperations().createDirectories(path);
            } catch (IOException e) {
                Logger.error(e, "Failed to create a dir: {0}", path);
                return null;
            }
        }
    }

    /**
     * Gets path to roaming file in current user's home directory.
     *
     * @param fileName name of the file
     * @return path to given file
     */
    public static Path getHomeRoamingFile(String fileName) {
        Path path = getHomeRoamingDir();
        if (path == null) {
            return null;
        }

        return Paths.get(path.toString(), fileName);
    }

    /**
     * Gets the path to export logs directory in user's app directory.
     *
     * @return path to log directory
     */
    public static Path getExportLogsDir() {
        Path appDir = getAppDir();
        if (appDir == null) {
            return null;
        }

        Path dir = Paths.get(appDir.toString(), "export_logs");
        synchronized (DIR_LOCK) {
            try {
                return AppContext.fileOperations().createDirectories(dir);
            } catch (IOException e) {
                Logger.error(e, "Failed to create a dir: {0}", dir);
                return null;
            }
        }
    }

    /**
     * Gets path to logs file.
     *
     * @param fileName file name
     * @return path to logs file
     */
    public static Path getExportLogsFile(String fileName) {
        Path dir = getExportLogsDir();
        if (dir == null) {
            return null;
        }

        return Paths.get(dir.toString(), fileName);
    }

    /**
     * Gets full path to appropriate mongosh executable.
     *
     * @return mongo shell executable path
     */
    public static Path getMongoshPath() {

        // getHomeAppDir can return null, so this throws NullPointerException when the directory
        // cannot be created.
        return Paths.get(getHomeAppDir().toAbsolutePath().toString(), "third-party",
                AppInfo.getInstance().getVersion(), "mongosh", TargetPlatform.DEFAULT
                        .getUserString(),
                "mongosh" + (Platform2.isWindows() ? ".exe" : ""));

    }

    /**
     * Gets the directory the application is installed in: the folder of the jar holding this
     * class, or the working directory when running from classes.
     *
     * @return installation directory path
     */
    public static Path getInstallationDir() {
        try {
            java.net.URL jarUrl = t3.common.jar.JarUtils.getJarUrl(AppPaths.class);
            if (jarUrl != null && t3.common.jar.JarUtils.isJarFile(jarUrl)) {
                java.net.URI location = AppPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI();
                Path parent = Paths.get(location).getParent();
                if (parent != null) {
                    return parent;
                }
            }
        } catch (Exception e) {
            Logger.warn(e, "Unable to locate the installation directory.");
        }
        return Paths.get(System.getProperty("user.dir")).toAbsolutePath();
    }

}
