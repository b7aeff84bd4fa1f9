/*
 * Builds ToolDescriptors from settings or from defaults. parseShell turns a property string in the
 * format of ToolDescriptor.toPropertyString back into a descriptor, falling back to the on-path
 * shell when the bundled one is unavailable. resolveShell and getPreferredShell pick the bundled
 * shell when its resource exists and the on-path shell otherwise. Bundled shells are kept in a
 * static map, one per version.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.Platform2;
import app.utils.settings.AppProperties;

public class ShellFactory {

    private ShellFactory() {
    }

    /**
     * Groups are name, source key, version and path; for example
     * "mongo:user_specified:AUTO|/opt/bin/x" gives "mongo", "user_specified", "AUTO" and
     * "/opt/bin/x". The name and source cannot contain ':' and the version cannot contain '|'.
     */
    private static final Pattern SHELL_PATTERN = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");

    /**
     * A plain HashMap with no locking, so callers must share it from a single thread.
     */
    private static final Map<ShellVersion, BundledShell> instances = new HashMap<>();

    public static ToolDescriptor newOnPathShell() {
        return new OnPathShell();
    }

    public static ToolDescriptor getBundledShell() {
        return getBundledShellFor(null);
    }

    public static boolean isBundledVersion(ShellVersion version) {
        // Returns false only for DEFAULT (VSH) and V50; getBundledShellFor swaps every other
        // version for the configured one.
        return !version.equals(ShellVersion.DEFAULT) && !version.equals(ShellVersion.V50);
    }

    public static ToolDescriptor getBundledShellFor(ShellVersion version) {
        // The lookup uses the version as requested, but the shell is stored under the resolved
        // version, which can differ when the version is null or replaced.
        BundledShell shell = instances.get(version);

        if (shell == null) {
            ShellVersion shellVersion = version;

            // For example, V44 or null becomes the version set in the app properties, while V50
            // and VSH are kept.
            if (shellVersion == null || isBundledVersion(shellVersion)) {
                shellVersion = AppProperties.getInstance().getBundledShellVersion();
            }

            shell = new BundledShell(shellVersion);
            instances.put(shellVersion, shell);
        }

        return shell;
    }


    public static ToolDescriptor newUserSpecifiedShell(String userSpecifiedShell) {
        return new UserSpecifiedShell(userSpecifiedShell);
    }


    public static ToolDescriptor getDefaultShell() {
        return resolveShell();
    }

    private static String getMacBundlePath() {
        String path = System.getProperty("java.library.path");
        if (path != null) {
            // Returns the first java.library.path entry that ends in "/Contents/Java", or null if
            // none does.
            path = Arrays.stream(path.split(":")).filter(s -> s.endsWith("/Contents/Java")).findFirst().orElse(null);
        }
        return path;
    }

    public static Optional findMacBundle() {
        // Either system property turns the lookup off, so findMacBundle returns empty on such runs
        // even on a Mac.
        boolean isMachineBuild = System.getProperty("T3Machine") != null || System.getProperty("3TMachine") != null;

        if (Platform2.isMac() && !isMachineBuild) {
            String path = getMacBundlePath();
            if (!Strings.nullToEmpty(path).trim().isEmpty()) {
                return Optional.of(path);
            }
        }

        return Optional.empty();
    }

    public static boolean isBundledAvailable() {
        ToolDescriptor descriptor = getBundledShell();
        return descriptor.isAvailable();
    }

    public static ToolDescriptor getPreferredShell() {
        return isBundledAvailable() ? getBundledShell() : newOnPathShell();
    }

    public static ToolDescriptor resolveShell() {
        // A shell set in the app properties takes priority; otherwise the bundled shell is used if
        // its resource exists, and the on-path shell if not.
        ToolDescriptor source = AppProperties.getInstance().resolveMongoDriver();

        if (source == null) {
            source = getBundledShell();

            if (!source.isAvailable()) {
                source = newOnPathShell();
            }
        }

        return source;
    }

    public static ToolDescriptor parseShell(String pref, boolean withVersion) {
        if (Strings.isNullOrEmpty(pref)) {
            return null;
        }

        Matcher m = SHELL_PATTERN.matcher(pref);

        // The pattern is anchored at both ends, so find succeeds only when the whole string
        // matches; anything else returns null below.
        if (m.find()) {
            CaFileSource caFileSource = CaFileSource.fromPropertiesKey(m.group(2));

            if (caFileSource == null) {
                // Default
                caFileSource = CaFileSource.BUNDLED;
            }

            if (caFileSource == CaFileSource.BUNDLED && !isBundledAvailable()) {
                caFileSource = CaFileSource.ON_PATH;
            }

            // Without withVersion the version part of the string is ignored and the configured
            // bundled version is used instead.
            ShellVersion version = AppProperties.getInstance().getBundledShellVersion();
            if (withVersion) {
                version = ShellVersion.fromPropertyString(m.group(3));
            }
            // For example, "mongo:bundled:version 4.4|" with withVersion gives V44, which becomes
            // DEFAULT here and leads to the VSH bundled shell.
            if (caFileSource == CaFileSource.BUNDLED && (version != ShellVersion.V50 && version != ShellVersion.VSH)) {
                // Only V50 and VSH are bundled; any other version falls back
                // to the bundled shell of the default version
                version = ShellVersion.DEFAULT;
            }
            String executablePath = m.group(4);

            // For ON_PATH the parsed path and version are ignored, and the user-specified shell
            // takes only the path.
            switch (caFileSource) {
                case BUNDLED:
                    return getBundledShellFor(version);

                case USER_SPECIFIED:
                    return newUserSpecifiedShell(executablePath);

                case ON_PATH:
                default:
                    return newOnPathShell();
            }
        }

        return null;
    }

}
