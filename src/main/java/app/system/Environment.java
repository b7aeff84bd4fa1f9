package app.system;

import java.io.File;
import java.util.Date;

/**
 * AppContext.setEnvironment can replace this system and clock access.
 */
public interface Environment {
    String getUserName();

    File getTempDir();

    File getHomeDir();

    boolean isWindows();

    boolean isMac();

    boolean isLinux();

    OperatingSystem getOperatingSystem();

    Date getCurrentTime();

    default File getUserHomeDir() {
        return getHomeDir();
    }

    default File getUserHome() {
        return getHomeDir();
    }

    /** The user's own directory: the home directory. */
    default File getUserDir() {
        return getHomeDir();
    }

    /** Where the system keeps the user's logs: ~/Library/Logs on a Mac, else the temp folder. */
    default File getLogDir() {
        return isMac() ? new File(getHomeDir(), "Library/Logs") : getTempDir();
    }
}
