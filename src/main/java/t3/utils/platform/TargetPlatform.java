package t3.utils.platform;

import org.apache.commons.lang3.SystemUtils;

/**
 * Operating system and processor combinations for which bundled tools are laid out, each with the
 * folder name it uses, e.g. "linux-x64". DEFAULT is the platform this process runs on.
 */
public enum TargetPlatform {
    WINDOWS_X64("win32-x64"),
    MAC_X64("darwin-x64"),
    MAC_ARM64("darwin-arm64"),
    LINUX_X64("linux-x64"),
    LINUX_ARM64("linux-arm64");

    /**
     * Detected once when the enum class initialises, so it stays the same while the process runs.
     */
    public static final TargetPlatform DEFAULT = detect();

    private final String userString;

    TargetPlatform(String userString) {
        this.userString = userString;
    }

    public String getUserString() {
        return userString;
    }

    private static TargetPlatform detect() {
        final String arch = String.valueOf(SystemUtils.OS_ARCH).toLowerCase();
        // "aarch64" does not contain "arm", so both are checked; every other architecture counts
        // as x64.
        final boolean arm = arch.contains("aarch64") || arch.contains("arm");
        // Windows always maps to x64, and any system that is neither Windows nor Mac counts as
        // Linux.
        if (SystemUtils.IS_OS_WINDOWS) {
            return WINDOWS_X64;
        } else if (SystemUtils.IS_OS_MAC) {
            return arm ? MAC_ARM64 : MAC_X64;
        } else {
            return arm ? LINUX_ARM64 : LINUX_X64;
        }
    }
}
