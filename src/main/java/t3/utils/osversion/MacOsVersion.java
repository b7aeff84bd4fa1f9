/*
 * Maps a macOS system to a named release, either from a version string passed in or from the first
 * line printed by sw_vers -productVersion. Each constant pairs a code name with the lowest version
 * treated as that release, and fromOSVersionString tests them newest first, so the first threshold
 * reached wins. versionText is one static field shared by all constants and holds the last raw
 * version string stored by either path.
 */
package t3.utils.osversion;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.connman.version.KernelVersion;

public enum MacOsVersion implements OsVersion {
    SONOMA("Sonoma", KernelVersion.of(14, 0)),
    VENTURA("Ventura", KernelVersion.of(13, 0)),
    MONTEREY("Monterey", KernelVersion.of(12, 0)),
    /**
     * Big Sur's threshold of 10.16 sits between Catalina's 10.15 and Monterey's 12.0.
     */
    BIGSUR("Big Sur", KernelVersion.of(10, 16)),
    CATALINA("Catalina", KernelVersion.of(10, 15)),
    MOJAVE("Mojave", KernelVersion.of(10, 14)),
    HIGH_SIERRA("High Sierra", KernelVersion.of(10, 13)),
    SIERRA("Sierra", KernelVersion.of(10, 12)),
    UNKNOWN("Unknown MacOS Version", null);

    private final KernelVersion minKernelVersion;
    private final String codeName;

    private static String versionText;

    MacOsVersion(String codeName, KernelVersion minKernelVersion) {
        this.codeName = codeName;
        this.minKernelVersion = minKernelVersion;
    }

    public static MacOsVersion getVersionFromProcess() {
        List<String> command = List.of("sw_vers", "-productVersion");

        try {
            var lines = ProcessRunner.runCommand(command);
            // Empty command output gives UNKNOWN; otherwise only the first line is parsed.
            if (!lines.isEmpty()) {
                return MacOsVersion.fromOSVersionString(lines.get(0));
            }
        } catch (InterruptedException | IOException e) {
            Logger.warn(e, "Cannot run command to get MacOS version");
        }

        return MacOsVersion.UNKNOWN;
    }

    public static MacOsVersion fromOSVersionString(String osVersion) {
        if (StringUtils.isBlank(osVersion)) {
            Logger.warn("Blank os.version string");
            return MacOsVersion.UNKNOWN;
        }

        // Stored before parsing so a failed parse still keeps the raw text, while a blank string
        // leaves the previous value.
        MacOsVersion.versionText = osVersion;
        KernelVersion kernelVersion;
        try {
            kernelVersion = KernelVersion.parse(osVersion);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + osVersion);
            return MacOsVersion.UNKNOWN;
        }

        // Example: "10.12.6" is below every threshold down to 10.12 and gives SIERRA; "13.5" gives
        // VENTURA.
        if (kernelVersion.isAtLeast(MacOsVersion.SONOMA.minKernelVersion)) {
            return MacOsVersion.SONOMA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.VENTURA.minKernelVersion)) {
            return MacOsVersion.VENTURA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.MONTEREY.minKernelVersion)) {
            return MacOsVersion.MONTEREY;
        } else if (kernelVersion.isAtLeast(MacOsVersion.BIGSUR.minKernelVersion)) {
            return MacOsVersion.BIGSUR;
        } else if (kernelVersion.isAtLeast(MacOsVersion.CATALINA.minKernelVersion)) {
            return MacOsVersion.CATALINA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.MOJAVE.minKernelVersion)) {
            return MacOsVersion.MOJAVE;
        } else if (kernelVersion.isAtLeast(MacOsVersion.HIGH_SIERRA.minKernelVersion)) {
            return MacOsVersion.HIGH_SIERRA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.SIERRA.minKernelVersion)) {
            return MacOsVersion.SIERRA;
        }

        // Anything below 10.12 falls through to UNKNOWN.
        return MacOsVersion.UNKNOWN;
    }

    @Override
    public String getVersionName() {
        return codeName;
    }

    @Override
    public String getOSInfo() {
        // The unknown constant reports only its description, without the "MacOS " prefix.
        if (UNKNOWN.equals(this)) {
            return UNKNOWN.codeName;
        }

        return "MacOS " + codeName;
    }

    @Override
    public String getVersionText() {
        return versionText;
    }
}
