/*
 * Provides file helpers: overwriting a file's content in place with random bytes, adapting a file
 * name to the current operating system's naming rules, and creating a directory when it is absent.
 * Name rules are applied per platform: Windows gets the most replacements, and every platform that
 * Platform2 reports as Windows, Linux or Mac has slashes replaced. Overwrite failures are reported
 * as a false result rather than thrown.
 */
package app.utils;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;

import org.apache.commons.lang3.StringUtils;

public class NameSanitizer {
    /**
     * Rewrites the channel from position 0 in 64-byte chunks, three passes in all, e.g. a 200-byte
     * file takes 4 writes per pass; the first IOException returns false, and the caller still owns
     * the channel.
     */
    public static boolean overwriteWithRandomBytes(FileChannel channel) {
        try {
            // three passes, each overwriting the whole content with random bytes
            for (int i = 0; i <= 2; i++) {
                channel.position(0);
                SecureRandom random = new SecureRandom();
                long channelLength = channel.size();
                byte[] buffer = new byte[64];
                for (long j = 0; j < channelLength; j += buffer.length) {
                    random.nextBytes(buffer);
                    channel.write(ByteBuffer.wrap(buffer));
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }


    public static boolean shredFile(Path filepath) {

        try {
            // SYNC makes each write reach the storage device before write returns. Without CREATE
            // the file must already exist; otherwise the open fails and false is returned.
            FileChannel channel = FileChannel.open(filepath,
                    StandardOpenOption.READ,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.SYNC);
            boolean success = overwriteWithRandomBytes(channel);
            channel.close();
            return success;
        } catch (IOException e) {
            return false;
        }
    }

    private static final String[] windowsReservedNames = {"CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"};

    public static String sanitizeFileName(String filename) {
        String sanitizedFileName = Strings.nullToEmpty(filename);

        if (Platform2.isWindows()) {
            // Replaces < > " \ | ? * with underscores, e.g. a?b*.txt becomes a_b_.txt.
            sanitizedFileName = sanitizedFileName.replaceAll("[<>\"\\\\|?*]", "_");

            // remove ending period (.) or space ( )
            while (sanitizedFileName.endsWith(".") || sanitizedFileName.endsWith(" ")) sanitizedFileName = sanitizedFileName.substring(0, sanitizedFileName.length() - 1);

            // check for reserved names (case-insensitive)
            for (String reservedName : windowsReservedNames) {
                // Matches the bare name or the name followed by a dot, e.g. con or Com1.log gets a
                // leading underscore but CONSOLE or COM10 do not; trailing dots are already
                // stripped, so "CON." is caught as CON.
                if (sanitizedFileName.equalsIgnoreCase(reservedName) || StringUtils.startsWithIgnoreCase(sanitizedFileName, reservedName + ".")) {
                    sanitizedFileName = "_" + sanitizedFileName;
                    break;
                }
            }
        }

        if (Platform2.isWindows() || Platform2.isMac()) {
            // rule: file name cannot contain colon (:)
            sanitizedFileName = sanitizedFileName.replace(":", "_");
        }

        if (Platform2.isWindows() || Platform2.isLinux() || Platform2.isMac()) {
            // rule: file name cannot contain forward slash (/)
            sanitizedFileName = sanitizedFileName.replace("/", "_");
        }

        // A null or empty input, or on Windows one made only of dots and spaces, ends up as _.
        if (sanitizedFileName.isEmpty()) sanitizedFileName = "_";

        return sanitizedFileName;
    }

    public static void ensureDirectoryExists(File directory) throws IOException {
        // Returns without change when the directory exists, throws IOException when a
        // non-directory occupies the path, and otherwise creates the directory together with any
        // missing parents.
        if (!directory.isDirectory()) {
            if (directory.exists()) {
                throw new IOException(String.format("%s exists but is not a directory", directory.getPath()));
            }
            Files.createDirectories(directory.toPath());
        }
    }


}
