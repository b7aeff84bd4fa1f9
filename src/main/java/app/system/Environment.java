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
}
