/*
 * Locates an executable shipped as a class-path resource beside BundledToolsContext and unpacks it
 * into the user's app directory under third-party/<app version>/tools/<tool version>/.
 * resolveExecutable drives the flow. It compares MD5 digests of the unpacked copy and the resource
 * and deletes a copy that differs. When the file is absent it copies the resource and its notices,
 * then checks that the copy can be read and marks it executable. getBundledUrl and
 * getPlatformDirectory choose the resource by OS, CPU and tool version, and resolveToolFile fixes
 * the target path. Digests are memoised in one static map shared by every instance.
 */
package t3.utils.tool;

import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.bundled.BundledToolsContext;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.Platform2;

public class BundledTool extends ToolLocator
{

    /**
     * MD5 digests keyed by a string. Unpacked files use "path$lastModified", so a file touched on
     * disk gets a fresh key and is hashed again. Bundled resources use their URL string.
     */
    private static final Map digestCache = new ConcurrentHashMap<>();


    BundledTool(String executableName, ToolVersion version)
    {
        super(executableName, ToolSource.BUNDLED, version);
    }


    @Override
    public boolean isAvailable()
    {
        try {
            // Guava's Resources.getResource throws IllegalArgumentException when the resource is
            // missing, so a tool with no resource for this platform and version reports false
            // instead of failing.
            return getBundledUrl() != null;
        } catch (Exception e) {
            return false;
        }
    }


    private static void evictCache(String forFileAbsolutePath)
    {
        digestCache.remove(forFileAbsolutePath);
    }


    private static byte[] cachedDigest(String fileAbsolutePath, Supplier source)
    {
        // computeIfAbsent hashes only on a cache miss. If md5 returns null, nothing is stored and
        // the next call hashes again.
        return (byte[]) digestCache.computeIfAbsent(fileAbsolutePath, (k) -> md5(source));
    }


    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5",
            justification = "MD5 is only used for generating a checksum")
    private static byte[] md5(Supplier source)
    {
        try {
            // The supplier can throw RuntimeException, which reaches the caller through
            // cachedDigest; only a missing MD5 algorithm becomes null.
            return MessageDigest.getInstance("MD5").digest((byte[]) source.get());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }


    /**
     * Unpacks the third-party notices for the given platform directory and version.
     */
    private void unpackNotices(String binPlatformDirectory, String version)
    {
        try {
            unpackResource(binPlatformDirectory, version, "THIRD-PARTY-NOTICES");
        } catch (Exception e) {
            Logger.error(e, "Couldn't unpack resource files");
        }

    }


    /**
     * Unpacks a bundled resource into a platform specific directory
     */
    private void unpackResource(String binPlatformDirectory, String version,
            String fullResourceName)
    {
        // A notices file that is already unpacked is left as it is, so a later call never
        // overwrites it.
        File targetFile = resolveToolFile(version, fullResourceName);

        if (targetFile.exists()) {
            return;
        }

        try {
            String bundleDirectory = binPlatformDirectory;
            if (version != null) {
                bundleDirectory += "/" + version;
            }
            // The resource path is "<platform dir>[/<version>]/<name>", resolved against the
            // package of BundledToolsContext.
            URL noticesUrl = Resources.getResource(BundledToolsContext.class,
                    bundleDirectory + "/" + fullResourceName);
            FileUtils.copyURLToFile(noticesUrl, targetFile);
        } catch (Exception e) {
            Logger.error(e, "Couldn't unpack bundled third-party resource: " + fullResourceName);
        }
    }


    private File resolveToolFile(String version, String fullResourceName)
    {
        // Example: app version A and tool user string "100.9.x" give <home app
        // dir>/third-party/A/tools/100.9.x/<name>. The tool version is the user string, not the
        // version string.
        String path = Paths.get(AppPaths.getHomeAppDir().toAbsolutePath().toString(),
                "third-party", AppInfo.getInstance().getVersion(), "tools", version, fullResourceName)
                .toFile().toString();
        return new File(path);
    }


    @Override
    public String getExecutablePath()
    {
        // On Windows "mongo" becomes "mongo.exe"; elsewhere the name is used unchanged.
        String executableFileName = executableName + (Platform2.isWindows() ? ".exe" : "");
        return resolveToolFile(getVersion().getUserString(), executableFileName).toString();
    }


    @Override
    public String resolveExecutable() throws ToolLocationException
    {
        try {
            String targetPath = getExecutablePath();
            URL bundledLocation = getBundledUrl();

            File targetPathFile = new File(targetPath);
            // check for tampering and deletes tampered files
            if (targetPathFile.exists()) {
                // If hashing the unpacked file fails, target stays an empty array. It then never
                // equals the resource digest, so the file is deleted and unpacked again.
                byte[] target = new byte[0];
                try {
                    target = cachedDigest(targetPath + "$" + targetPathFile.lastModified(),
                            () -> {
                                try {
                                    return IOUtils.toByteArray(targetPathFile.toURI());
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            });
                } catch (Exception coe) {
                    Logger.error(coe, "Could not determine signature of file at '" + targetPath
                            + "'.");
                }

                byte[] bundle = new byte[0];
                try {
                    // The resource is hashed once per URL for the life of the process. A failure
                    // here aborts, because without this digest no copy can be checked.
                    bundle = cachedDigest(bundledLocation.toString(), () -> {
                        try {
                            return IOUtils.toByteArray(bundledLocation);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
                } catch (Exception coe) {
                    Logger.error(coe, "Could not determine signature of resource at '"
                            + bundledLocation.toString() + "'.");
                    throw new ToolLocationException(sourceType, targetPath,
                            "Bundled executable could not be unpacked.");
                }

                // Arrays.equals compares the contents of the two digests. Any difference,
                // including a failed read of the unpacked file, sends the copy down the delete
                // path.
                if (!Arrays.equals(bundle, target)) {
                    Logger.warn(
                            "Bundled file at '" + targetPathFile + "' was modified and will be restored.");
                    try {
                        FileUtils.forceDelete(targetPathFile);
                    } catch (Exception e) {
                        Logger.error(e, "Could not delete out of date bundled file at '"
                                + targetPathFile + "'.");
                        throw new ToolLocationException(sourceType, targetPath,
                                "Bundled executable could not be unpacked.");
                    }
                }
            }

            // unpack as needed
            if (!targetPathFile.exists()) {
                Logger.info("Bundled executable was not yet unpacked. (expected at '" + targetPath
                        + "')");
                evictCache(targetPath);
                try {
                    // The parent is the tools/<version> directory. If it is missing, the whole
                    // tools directory for this app version is removed, taking any other unpacked
                    // tool versions with it before this one is created.
                    if (!targetPathFile.getParentFile().exists()) {
                        FileUtils.deleteQuietly(targetPathFile.getParentFile().getParentFile());
                    }
                } catch (Exception e1) {
                    // not a strict failure, so just log it and continue
                    Logger.error(e1, "Previous bundled executables could not be deleted. (target was '"
                            + targetPath + "')");
                }
                try {
                    FileUtils.forceMkdir(targetPathFile.getParentFile());
                    FileUtils.copyURLToFile(bundledLocation, targetPathFile);
                    // Notices are unpacked only together with a fresh executable. unpackNotices
                    // logs its own failures, so they never abort this step.
                    unpackNotices(getPlatformDirectory(), getVersion().getUserString());
                } catch (Exception e2) {
                    Logger.error(e2, "Bundled executable could not be unpacked. (target was '"
                            + targetPath + "')");
                    throw new ToolLocationException(sourceType, targetPath,
                            "Bundled executable could not be unpacked.");
                }
            }

            // check readability
            try {
                // The whole file is read only to prove it can be opened; its contents are thrown
                // away.
                IOUtils.toByteArray(targetPathFile.toURI());
            } catch (Exception e2) {
                Logger.error(e2, "Bundled executable could not be read. (location: '" + targetPath
                        + "')");
                throw new ToolLocationException(sourceType, targetPath,
                        "Bundled executable could not be unpacked.");
            }

            // check that we can run it
            try {
                // The boolean result of setExecutable is ignored. Only an exception thrown here
                // counts as a failure.
                if (!targetPathFile.canExecute()) {
                    //noinspection ResultOfMethodCallIgnored
                    targetPathFile.setExecutable(true);
                }
            } catch (Exception e2) {
                Logger.error(e2, "Bundled executable could not be marked as executable. (location: '"
                        + targetPath + "')");
                throw new ToolLocationException(sourceType, targetPath,
                        "Bundled executable could not be unpacked.");
            }

            // at this point, all good
            Logger.debug("Path is '" + targetPath + "'.");

            return targetPath;
        } catch (Exception e) {
            Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
            throw new ToolLocationException(sourceType, null, "Bundled executable could not be unpacked.");
        }
    }


    private URL getBundledUrl()
    {
        String executableFileName = executableName + (Platform2.isWindows() ? ".exe" : "");
        String version = getVersion().getUserString();
        // Example: on Linux with version "100.9.x" the resource is "linux/tools/100.9.x/mongo".
        return Resources.getResource(BundledToolsContext.class,
                getPlatformDirectory() + "/" + version + "/" + executableFileName);
    }


    private String getPlatformDirectory()
    {
        String platformDir = null;

        // Windows is checked before macOS and Linux. On any other platform platformDir stays null,
        // and the concatenation below yields "null/tools".
        if (Platform2.isWindows()) {
            platformDir = "win";
        } else if (Platform2.isMac()) {
            if (Platform2.isAarch64()) {
                platformDir = "aarch64-mac";
            } else {
                platformDir = "mac";
            }
        } else if (Platform2.isLinux()) {
            platformDir = "linux";
        }

        platformDir += "/tools";
        return platformDir;
    }


    @Override
    public String getDisplayName()
    {
        // Dots are swapped for underscores. For example, V1009 gives "Bundled version 100_9" and
        // AUTO gives "Bundled Auto-detect".
        return "Bundled " + Strings.nullToEmpty(getVersionString()).replace(".", "_");
    }

}
