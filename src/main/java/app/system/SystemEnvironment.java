package app.system;

import java.io.File;
import java.time.Instant;
import java.util.Date;

import org.apache.commons.lang3.SystemUtils;

/**
 * Environment backed by Commons Lang SystemUtils. The temp and home directories are made absolute,
 * and the current time comes from the system clock.
 */
public class SystemEnvironment implements Environment {

    @Override
    public String getUserName() {
        return SystemUtils.USER_NAME;
    }

    @Override
    public File getTempDir() {
        return new File(SystemUtils.JAVA_IO_TMPDIR).getAbsoluteFile();
    }

    @Override
    public File getHomeDir() {
        return new File(SystemUtils.USER_HOME).getAbsoluteFile();
    }

    @Override
    public boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    @Override
    public boolean isMac() {
        return SystemUtils.IS_OS_MAC_OSX;
    }

    @Override
    public boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }

    @Override
    public OperatingSystem getOperatingSystem() {
        // Checks run in the order Mac, Windows, Linux; when none of the flags is set the result is
        // Unknown.
        if (isMac()) return OperatingSystem.Mac;
        if (isWindows()) return OperatingSystem.Windows;
        if (isLinux()) return OperatingSystem.Linux;
        return OperatingSystem.Unknown;
    }

    @Override
    public Date getCurrentTime() {
        return Date.from(Instant.now());
    }

}
