/*
 * Maps the Java os.version and os.name strings to a known Windows release. Windows 11 is
 * recognised only by its os.name, while older releases are chosen by comparing the parsed
 * os.version against each constant's release version, newest first. versionText is one static
 * field shared by all constants and holds the last non-blank os.version passed in.
 */
package t3.utils.osversion;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.connman.version.KernelVersion;

public enum WindowsVersion implements OsVersion {
    ELEVEN("11", KernelVersion.parse("10.0.22000")),
    TEN("10", KernelVersion.of(10, 0)),
    EIGHT_ONE("8.1", KernelVersion.of(6, 3)),
    EIGHT("8", KernelVersion.of(6, 2)),
    SEVEN("7", KernelVersion.of(6, 1)),
    UNKNOWN("Unknown Windows Version", null);

    private final KernelVersion releaseVersion;
    private final String version;

    private static String versionText;

    WindowsVersion(String version, KernelVersion releaseVersion) {
        this.version = version;
        this.releaseVersion = releaseVersion;
    }

    /**
     * Offers a simple way to get the Windows version based on the os.version and os.name strings from Java.
     */
    public static WindowsVersion fromOSVersionString(String osVersion, String osName) {
        if (StringUtils.isBlank(osVersion)) {
            Logger.warn("Blank os.version string");
            return WindowsVersion.UNKNOWN;
        }
        WindowsVersion.versionText = osVersion;

        // Checked before parsing, so an os.name of "Windows 11" in any case wins whatever
        // os.version says.
        if (isWindows11(osName)) {
            return WindowsVersion.ELEVEN;
        }

        KernelVersion kernelVersion;
        try {
            kernelVersion = KernelVersion.parse(osVersion);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + osVersion);
            return WindowsVersion.UNKNOWN;
        }

        // Example: "6.3" is below 10.0 but at least 6.3, giving EIGHT_ONE; "10.0" gives TEN.
        if (kernelVersion.isAtLeast(WindowsVersion.TEN.releaseVersion)) {
            return WindowsVersion.TEN;
        } else if (kernelVersion.isAtLeast(WindowsVersion.EIGHT_ONE.releaseVersion)) {
            return WindowsVersion.EIGHT_ONE;
        } else if (kernelVersion.isAtLeast(WindowsVersion.EIGHT.releaseVersion)) {
            return WindowsVersion.EIGHT;
        } else if (kernelVersion.isAtLeast(WindowsVersion.SEVEN.releaseVersion)) {
            return WindowsVersion.SEVEN;
        }

        // Versions below 6.1 fall through to UNKNOWN.
        return WindowsVersion.UNKNOWN;
    }

    private static boolean isWindows11(String osName) {
        // A blank name is not treated as Windows 11, so detection falls back to the os.version
        // comparison.
        if (StringUtils.isBlank(osName)) {
            Logger.warn("Blank os.name string");
            return false;
        }

        return "Windows 11".equalsIgnoreCase(osName);
    }

    @Override
    public String getVersionName() {
        return version;
    }

    @Override
    public String getOSInfo() {
        // The unknown constant reports only its description, without the "Windows " prefix.
        if (UNKNOWN.equals(this)) {
            return UNKNOWN.version;
        }

        return "Windows " + version;
    }

    @Override
    public String getVersionText() {
        return versionText;
    }
}
