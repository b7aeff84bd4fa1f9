/*
 * Provides the shell executable that ships as a classpath resource. locate copies it into a folder
 * for each app version under the home app dir and compares MD5 digests of the disk copy and the
 * resource. When they differ, it deletes the disk copy and copies the resource again, then adds
 * the license and library files for the platform. Digests are kept in a static map shared by all
 * instances. The legacy flag of the version chooses the executable name, the target folder and
 * which extra files are copied.
 */
package t3.utils.shell2;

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

public class BundledShell extends ToolDescriptor {

    /**
     * Keys are a disk path plus its last-modified time, or a resource URL, so a disk file that
     * changes gets a new key instead of reusing an old digest.
     */
    private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    BundledShell(ShellVersion version) {
        super(CaFileSource.BUNDLED, version);
    }

    public boolean isLegacyShell() {
        return getVersion().isLegacyShell();
    }

    @Override
    public boolean isAvailable() {
        try {
            // Guava's Resources.getResource throws when the resource is missing, so a missing
            // executable reports false.
            return getBundledUrl() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static void evictCache(String key) {
        cache.remove(key);
    }

    private static byte[] digestCached(String key, Supplier<byte[]> data) {
        // If md5Digest returns null, ConcurrentHashMap stores nothing, and the next call computes
        // the digest again; an exception from the supplier also leaves no entry.
        return cache.computeIfAbsent(key, k -> md5Digest(data));
    }

    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a checksum")
    private static byte[] md5Digest(Supplier<byte[]> data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data.get());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Errors are logged and not rethrown, so a missing notice or library file does not stop
     * locate.
     */
    private void unpackNotices(String platformPath, String version) {
        try {
            if (isLegacyShell()) {
                unpackResource(platformPath, version, "LICENSE-Community.txt");
                unpackResource(platformPath, version, "MPL-2");
                unpackResource(platformPath, version, "THIRD-PARTY-NOTICES");
            } else {
                unpackResource(platformPath, version, "LICENSE-crypt-library");
                unpackResource(platformPath, version, "LICENSE-mongosh");
                unpackResource(platformPath, version, "THIRD_PARTY_NOTICES");
            }
            if (Platform2.isWindows()) {
                if (isLegacyShell()) {
                    unpackResource(platformPath, version, "libeay32.dll");
                    unpackResource(platformPath, version, "ssleay32.dll");
                    unpackResource(platformPath, version, "msvcp140.dll");
                    unpackResource(platformPath, version, "vcruntime140_1.dll");
                } else {
                    unpackResource(platformPath, version, "mongosh_crypt_v1.dll");
                }
            }
            if (Platform2.isMac()) {
                if (isLegacyShell()) {
                    unpackResource(platformPath, version, "libcrypto.1.0.0.dylib");
                    unpackResource(platformPath, version, "libssl.1.0.0.dylib");
                } else {
                    unpackResource(platformPath, version, "mongosh_crypt_v1.dylib");
                }
            }
            if (Platform2.isLinux() && !isLegacyShell()) {
                unpackResource(platformPath, version, "mongosh_crypt_v1.so");
            }
        } catch (Exception e) {
            Logger.error(e, "Couldn't unpack resource files");
        }

    }

    private void unpackResource(String platformPath, String version, String fileName) {
        File dst = resolveFile(version, fileName);

        // A file that already exists is never overwritten, so these extra files are copied only
        // once for each target folder.
        if (dst.exists()) {
            return;
        }

        try {
            String fullPath = platformPath;
            // With a null version the resource is read straight from the platform folder, without
            // a version subfolder.
            if (version != null) {
                fullPath += "/" + version;
            }

            URL resource = Resources.getResource(BundledToolsContext.class, fullPath + "/" + fileName);
            FileUtils.copyURLToFile(resource, dst);
        } catch (Exception e) {
            Logger.error(e, "Couldn't unpack bundled third-party resource: " + fileName);
        }
    }

    /**
     * The folder is "shell" for legacy versions and the other name otherwise; for example V50
     * resolves to <home>/third-party/<app version>/shell/5.0.x/<fileName>, because the version
     * argument is a user string.
     */
    private File resolveFile(String version, String fileName) {
        String dir = "shell";
        if (!this.isLegacyShell()) {
            dir = "mongosh";
        }

        return Paths.get(
                AppPaths.getHomeAppDir().toAbsolutePath().toString(),
                "third-party",
                AppInfo.getVersion(),
                dir,
                version,
                fileName
        ).toFile();
    }


    public String getExecutableName() {
        // The legacy name or the newer name, with ".exe" added only on Windows.
        return (isLegacyShell() ? "mongo" : "mongosh") + (Platform2.isWindows() ? ".exe" : "");
    }

    @Override
    public String getExecutablePath() {
        String fileName = getExecutableName();
        String version = getVersion().getUserString();
        return resolveFile(version, fileName).toString();
    }

    @Override
    public String locate() throws ToolDescriptorException {
        try {
            String executableName = getExecutablePath();
            URL url = getBundledUrl();
            File existing = new File(executableName);
            if (existing.exists()) {
                // check if the bundled shell and the one on disk are identical
                byte[] existingDigest = new byte[0];
                try {
                    existingDigest = digestCached(
                            executableName + "$" + existing.lastModified(),
                            () -> {
                                try {
                                    return IOUtils.toByteArray(existing.toURI());
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                    );
                } catch (Exception e) {
                    Logger.error(e, "Could not determine signature of file at '" + executableName + "'.");
                }

                byte[] newDigest;

                try {
                    newDigest = digestCached(url.toString(), () -> {
                        try {

                            return IOUtils.toByteArray(url);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(e, "Could not determine signature of resource at '" + url.toString() + "'.");
                    // Without a digest of the resource, the disk copy cannot be checked, so
                    // locating stops here.
                    throw new ToolDescriptorException(source, executableName, "Bundled executable could not be unpacked.");
                }


                // Arrays.equals is also false when one digest is null or empty, so any file whose
                // digest could not be computed is replaced.
                if (!Arrays.equals(newDigest, existingDigest)) {
                    // not the same, or could not calculate digests
                    Logger.warn("Bundled file at '" + existing + "' was modified and will be restored.");

                    // delete the old one so that it is unpacked again below
                    try {
                        FileUtils.forceDelete(existing);
                    } catch (Exception e) {
                        Logger.error(e, "Could not delete out of date bundled file at '" + existing + "'.");
                        throw new ToolDescriptorException(source, executableName, "Bundled executable could not be unpacked.");
                    }
                }
            }

            if (!existing.exists()) {
                Logger.info("Bundled executable was not yet unpacked. (expected at '" + executableName + "')");

                // evict any cached digest for the missing file
                evictCache(executableName);

                try {

                    // A missing version folder means this version was never unpacked, so the
                    // folder above it, which holds the other unpacked versions of the same shell
                    // kind, is deleted first.
                    if (!existing.getParentFile().exists()) {
                        FileUtils.deleteQuietly(existing.getParentFile().getParentFile());
                    }

                } catch (Exception e) {
                    Logger.error(e, "Previous bundled executables could not be deleted. (target was '" + executableName + "')");
                }


                try {

                    // The folder is created before copying because the step above may have removed
                    // it.
                    FileUtils.forceMkdir(existing.getParentFile());

                    FileUtils.copyURLToFile(url, existing);

                    unpackNotices(getPlatformPath(), getVersion().getUserString());

                } catch (Exception e) {
                    Logger.error(e, "Bundled executable could not be unpacked. (target was '" + executableName + "')");
                    throw new ToolDescriptorException(source, executableName, "Bundled executable could not be unpacked.");
                }
            }

            try {
                // Reads the whole file only to prove that it can be read; the bytes are discarded.
                IOUtils.toByteArray(existing.toURI());
            } catch (Exception e) {
                Logger.error(e, "Bundled executable could not be read. (location: '" + executableName + "')");
                throw new ToolDescriptorException(source, executableName, "Bundled executable could not be unpacked.");
            }

            try {
                if (!existing.canExecute()) {
                    existing.setExecutable(true);
                }
            } catch (Exception e) {
                Logger.error(e, "Bundled executable could not be marked as executable. (location: '" + executableName + "')");
                throw new ToolDescriptorException(source, executableName, "Bundled executable could not be unpacked.");
            }

            Logger.debug("Path is '" + executableName + "'.");

            return executableName;

        } catch (Exception e) {
            Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
            throw new ToolDescriptorException(source, null, "Bundled executable could not be unpacked.");
        }
    }

    private URL getBundledUrl() {
        String exe = getExecutableName();
        String version = getVersion().getUserString();
        // The resource path is the platform folder, then the version user string, then the
        // executable, for example win/shell/5.0.x/mongo.exe.
        return Resources.getResource(BundledToolsContext.class, getPlatformPath() + "/" + version + "/" + exe);
    }

    private String getPlatformPath() {
        // On a platform that is not Windows, Mac or Linux this stays null, and the concatenation
        // below then gives "null/shell".
        String platformPath = null;
        if (Platform2.isWindows()) {
            platformPath = "win";
        } else if (Platform2.isMac()) {
            if (Platform2.isAarch64()) {
                platformPath = "aarch64-mac";
            } else {
                platformPath = "mac";
            }

        } else if (Platform2.isLinux()) {
            platformPath = "linux";
        }
        return platformPath + "/shell";
    }

    @Override
    public String getDescription() {
        // Dots become underscores, so V50 ("version 5.0") gives "Bundled version 5_0".
        return "Bundled " + Strings.nullToEmpty(getVersionString()).replace(".", "_");
    }
}
