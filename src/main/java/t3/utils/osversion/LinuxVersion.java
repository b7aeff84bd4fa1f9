/*
 * Maps a Linux system to a known Ubuntu release, either from the kernel version in an os.version
 * string or from the description printed by lsb_release -d. Each constant pairs a release number
 * with the lowest kernel treated as that release, and the kernel checks run newest first, so the
 * first threshold reached wins. versionText is one static field shared by all constants: it holds
 * the last raw text either path stored, and getVersionText returns it on any constant.
 */
package t3.utils.osversion;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.connman.version.KernelVersion;

public enum LinuxVersion implements OsVersion {
    UBUNTU22_04("22.04", KernelVersion.of(5, 15)),
    UBUNTU20_04("20.04", KernelVersion.of(5, 4)),
    UBUNTU18_04("18.04", KernelVersion.of(4, 15)),
    UBUNTU16_04("16.04", KernelVersion.of(4, 4)),
    /**
     * The null kernel is never compared, since UNKNOWN is only ever returned, not tested against.
     */
    UNKNOWN("Unknown Linux Version", null);

    private final String version;
    private final KernelVersion minKernelVersion;

    private static final String UBUNTU = "Ubuntu";

    private static String versionText;

    LinuxVersion(String version, KernelVersion minKernelVersion) {
        this.version = version;
        this.minKernelVersion = minKernelVersion;
    }

    /**
     * Guesses the Ubuntu version from the kernel version in the os.version string: the newest
     * release whose minimum kernel version is reached.
     */
    public static LinuxVersion fromOSVersionString(String osVersion) {
        // A blank string returns before versionText is stored, so the previously stored text
        // stays.
        if (StringUtils.isBlank(osVersion)) {
            Logger.warn("Blank os.version string");
            return LinuxVersion.UNKNOWN;
        }

        // Stored before parsing, so the raw text is kept even when parsing fails.
        LinuxVersion.versionText = osVersion;

        KernelVersion kernelVersion;
        try {
            kernelVersion = KernelVersion.parse(osVersion);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + osVersion);
            return LinuxVersion.UNKNOWN;
        }

        // Example: kernel 5.10 is below 5.15 but at least 5.4, so the result is UBUNTU20_04.
        if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU22_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU22_04;
        } else if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU20_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU20_04;
        } else if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU18_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU18_04;
        } else if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU16_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU16_04;
        }

        // Kernels older than 4.4 fall through to UNKNOWN.
        return LinuxVersion.UNKNOWN;
    }

    /*
     * Run the command lsb_release -d to get the Ubuntu version
     **/
    public static LinuxVersion getVersionFromProcess() {
        List<String> command = List.of("lsb_release", "-d");

        try {
            // Uses the first output line containing "Ubuntu"; with no such line the result is
            // UNKNOWN.
            var lineWithUbuntu = ProcessRunner.runCommand(command).stream()
                    .filter(line -> line.contains(UBUNTU))
                    .findFirst()
                    .orElse(null);

            if (lineWithUbuntu != null) {
                return extractUbuntuVersionFromLine(lineWithUbuntu);
            }
        } catch (IOException | InterruptedException e) {
            Logger.warn(e, "Cannot run run command to get Ubuntu version");
        }

        return LinuxVersion.UNKNOWN;
    }

    /**
     * Extract the Ubuntu version from the line returned by the command
     **/
    private static LinuxVersion extractUbuntuVersionFromLine(String line) {
        Logger.debug("Ubuntu version: " + line);
        // Example: "Description:\tUbuntu 22.04.3 LTS" leaves "22.04.3 LTS", which starts with
        // "22.04" and gives UBUNTU22_04.
        LinuxVersion.versionText = StringUtils.substringAfter(line, UBUNTU).stripLeading();
        if (LinuxVersion.versionText.startsWith(LinuxVersion.UBUNTU22_04.version)) {
            return LinuxVersion.UBUNTU22_04;
        } else if (LinuxVersion.versionText.startsWith(LinuxVersion.UBUNTU20_04.version)) {
            return LinuxVersion.UBUNTU20_04;
        } else if (LinuxVersion.versionText.startsWith(LinuxVersion.UBUNTU18_04.version)) {
            return LinuxVersion.UBUNTU18_04;
        } else if (LinuxVersion.versionText.startsWith(LinuxVersion.UBUNTU16_04.version)) {
            return LinuxVersion.UBUNTU16_04;
        }
        Logger.debug("Unknown ubuntu version: " + LinuxVersion.versionText);
        return LinuxVersion.UNKNOWN;
    }

    @Override
    public String getVersionName() {
        return version;
    }

    @Override
    public String getOSInfo() {
        // The unknown constant reports only its description, without the "Ubuntu " prefix.
        if (UNKNOWN.equals(this)) {
            return version;
        }

        return "Ubuntu " + version;
    }

    @Override
    public String getVersionText() {
        return versionText;
    }
}
