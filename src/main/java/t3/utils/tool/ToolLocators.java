/*
 * Factory and helpers for tool locators. Bundled locators are cached per name and version.
 * parseToolSpec rebuilds a locator from the string written by ToolLocator.toPropertyString,
 * falling back from bundled to the PATH when no bundled resource exists. getBestTool and getTool
 * choose a source, the latter honouring a version saved in application properties first.
 * cleanupThirdParty returns a task that deletes unpacked tools left by other application versions.
 * macLibraryPath finds a macOS app bundle's Java directory from java.library.path.
 */
package t3.utils.tool;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.settings.AppProperties;

public class ToolLocators
{

    /**
     * Groups are name, source key, optional version, and the path after "|". The path may itself
     * contain colons. Example: "mongo:user_specified:|/opt/m:x/mongo" gives path "/opt/m:x/mongo".
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");

    /**
     * Maps a Pair of executable name and version to a BundledTool. Entries are added by
     * getBundledVersion and never removed.
     */
    private static final Map toolCache = new HashMap();


    public static ToolLocator createOnPath(String executableName)
    {
        return new OnPathTool(executableName);
    }


    public static ToolLocator getBundled(String executableName)
    {
        return getBundledVersion(executableName, null);
    }


    private static boolean isNotDefault(ToolVersion version)
    {
        return !version.equals(ToolVersion.DEFAULT);
    }

    public static ToolLocator getBundledVersion(String executableName, ToolVersion version)
    {
        // The lookup uses the version exactly as passed, which may be null.
        BundledTool bundledTool = (BundledTool)toolCache.get(new Pair(executableName, version));
        if (bundledTool != null) {
            return bundledTool;
        }

        ToolVersion toolVersion = version;
        // Both null and any version other than DEFAULT are replaced by the version from
        // application properties; only DEFAULT is kept as given.
        if (toolVersion == null || isNotDefault(toolVersion)) {
            toolVersion = AppProperties.getInstance().getBundledToolsVersionV2();
        }
        bundledTool = new BundledTool(executableName, toolVersion);
        // The entry is stored under the resolved version, not the requested one.
        toolCache.put(new Pair(executableName, toolVersion), bundledTool);
        return bundledTool;
    }


    public static ToolLocator createUserSpecified(String executableName, String executablePath)
    {
        return new UserSpecifiedTool(executableName, executablePath);
    }


    /**
     * The work is deferred: nothing touches the disk until the caller runs the returned task.
     */
    public static Runnable cleanupThirdParty()
    {

        return () -> {

            Path homeAppDir = AppPaths.getHomeAppDir();

            if (homeAppDir == null) {
                Logger.debug("No .3T/ directory found, terminating cleanup process.");
                return;
            }

            String thirdPart = Paths.get(homeAppDir.toAbsolutePath().toString(),
                    "third-party").toString();

            File thirdPartyDirectory = new File(thirdPart);

            if (!thirdPartyDirectory.exists()) {
                Logger.debug("No .3T/third-party/ directory found, terminating cleanup process.");
                return;
            }

            if (!thirdPartyDirectory.isDirectory()) {
                Logger.warn("Unexpected file found. This file supposed to be a directory instead of file. "
                        + thirdPartyDirectory.getAbsolutePath());
                return;
            }

            File[] thirdPartyNextLevel = null;
            try {
                thirdPartyNextLevel = thirdPartyDirectory.listFiles();
            } catch (SecurityException e) {
                Logger.error(e, "Failed to read children files/directories under '.3T/third-party'");
            }
            if (thirdPartyNextLevel == null) {
                return;
            }

            List deleted = new ArrayList<>();
            List deletedFiles = new ArrayList<>();

            for (File t3Version : thirdPartyNextLevel) {
                // Entries named "100.0.0" or named after the running app version are kept.
                // Example: running version "X" with entries X, old-dir and notes.txt removes
                // old-dir recursively and deletes notes.txt.
                if ("100.0.0".equals(t3Version.getName()) || AppInfo.getInstance().getVersion()
                        .equals(t3Version.getName())) {
                    continue;
                }
                if (!t3Version.isDirectory()) {
                    String name = t3Version.getName();
                    // delete unexpected files under third-party
                    try {
                        // Files.delete throws on failure rather than returning false, so the name
                        // is recorded only when the deletion succeeded.
                        Files.delete(t3Version.toPath());
                        deletedFiles.add(name);
                    } catch (IOException e) {
                        Logger.warn(e, "Failed to remove unexpected file under third-party: " + name);
                    }
                    continue;
                }
                String name = t3Version.getName();
                try {
                    // A failure is logged and the loop goes on, so one locked directory does not
                    // stop the rest of the cleanup.
                    FileUtils.deleteDirectory(t3Version);
                    deleted.add(name);
                } catch (IOException | IllegalArgumentException ioe) {
                    Logger.error(ioe, "Failed to remove directory " + name);
                }
            }

            if (!deleted.isEmpty()) {
                String dirLabel =
                        (deleted.size() == 1 ? "directory" : "directories");
                Logger.info("Removed " + deleted.size() + " " + dirLabel + ": " + deleted);
            }

            if (!deletedFiles.isEmpty()) {
                Logger.info("Removed " + TextUtils2.formatCount(deletedFiles.size(), "file") + ": "
                        + deletedFiles);
            }
        };
    }


    public static ToolLocator getMongo()
    {
        return getTool("mongo");
    }


    /**
     * Attempt to find the install directory from java.library.path.
     */
    private static String findMacLibraryPath()
    {
        String pathString = System.getProperty("java.library.path");
        if (pathString != null) {
            // the first entry ending in /Contents/Java is taken
            pathString = Arrays.stream(pathString.split(":"))
                    .filter(s -> s.endsWith("/Contents/Java")).findFirst().orElse(null);
        }

        return pathString;
    }


    public static Optional macLibraryPath()
    {
        String libraryPath = null;

        // The lookup is skipped when either machine system property is set, whatever its value.
        if (Platform2.isMac() && System.getProperty("T3Machine") == null
                && System.getProperty("3TMachine") == null) {

            libraryPath = findMacLibraryPath();
            // A null, empty or whitespace-only result gives an empty Optional.
            if (!Strings.nullToEmpty(libraryPath).trim().isEmpty()) {
                return Optional.of(libraryPath);
            }
        }

        return Optional.empty();
    }


    public static boolean isBundledAvailable(String executableName)
    {
        return getBundled(executableName).isAvailable();
    }


    public static ToolLocator getBestTool(String executableName)
    {
        // isBundledAvailable builds the cached bundled locator first, so the call on the next line
        // returns that same cached instance.
        if (isBundledAvailable(executableName)) {
            return getBundled(executableName);
        }
        return createOnPath(executableName);
    }


    @Deprecated
    public static ToolLocator getTool(String executableName)
    {

        // A locator saved in application properties wins. Otherwise the bundled tool is used if
        // its resource exists, and the PATH is the last resort.
        ToolLocator tool = AppProperties.getInstance().resolveVersion(executableName);

        if (tool == null) {
            tool = getBundled(executableName);
            if (!tool.isAvailable()) {
                tool = createOnPath(executableName);
            }
        }
        return tool;
    }


    public static ToolLocator parseToolSpec(String text, boolean withSubTag)
    {
        if (Strings.isNullOrEmpty(text)) {
            return null;
        } else {
            Matcher matcher = KEY_PATTERN.matcher(text);
            // Text that does not match the pattern, such as "mongo:bundled" with no "|", gives
            // null.
            if (!matcher.find()) {
                return null;
            } else {
                String executableName = matcher.group(1);
                ToolSource source = ToolSource.fromPropertiesKey(matcher.group(2));
                if (source == null) {
                    // An unknown or unreadable source key is treated as BUNDLED.
                    source = ToolSource.BUNDLED;
                }

                if (source == ToolSource.BUNDLED && !isBundledAvailable(executableName)) {
                    source = ToolSource.ON_PATH;
                }

                ToolVersion version = AppProperties.getInstance().getBundledToolsVersionV2();
                if (withSubTag) {
                    // Without the sub-tag flag the stored version field is ignored and the
                    // properties version is used instead.
                    version = ToolVersion.fromPropertyString(matcher.group(3));
                }

                if (source == ToolSource.BUNDLED && version != ToolVersion.DEFAULT) {
                    // Bundled tools are always resolved at DEFAULT, whatever version the text
                    // names.
                    version = ToolVersion.DEFAULT;
                }

                String path = matcher.group(4);
                // The stored path is used only for user-specified tools. Example:
                // "mongo:on_path:|" returns a new OnPathTool.
                switch (source) {
                case BUNDLED:
                    return getBundledVersion(executableName, version);
                case USER_SPECIFIED:
                    return createUserSpecified(executableName, path);
                default:
                    return createOnPath(executableName);
                }
            }
        }
    }

}
