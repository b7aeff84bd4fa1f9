package app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

/**
 * Utilities for working with files.
 *
 */
public class FileUtils2 {


    /**
     * Expand a leading home-path reference to the actual home-path.
     *
     * @param path The path, possibly starting with "~" and a separator
     * @return The path with the home reference expanded
     */
    public static String expandHomePath(String path) {
        // Only "~" followed by the platform separator is expanded; "~user/x" and a bare "~" are
        // returned unchanged.
        if (path.startsWith("~" + File.separator)) {
            String home = System.getProperty("user.home");
            if (!home.endsWith(File.separator)) {
                home += File.separator;
            }
            // With "~/docs", the two characters "~/" are dropped and "docs" is appended to the
            // home path that ends with a separator.
            if (path.length() > 2) {
                path = home + path.substring(2);
            }
            else {
                path = home;
            }
        }
        return path;
    }

    /**
     * Determine if alleged file is a gzip file.
     *
     * @param file The file to check
     * @return true if the file can be opened as gzip
     */
    public static boolean isGzipFile(Path file) {
        try (FileInputStream fis = new FileInputStream(file.toFile())) {
            // The GZIP constructor reads and checks the header, so this only verifies the magic
            // bytes and not the whole stream.
            GZIPInputStream gzipIn = new GZIPInputStream(fis);
            gzipIn.close();
            return true;
        } catch (Exception x) {
            // doesn't matter what the exception was, the file is not readable as gzip
        }
        return false;
    }


    /**
     * Determine if the alleged file can be written to.
     *
     * @param file The file to check
     * @return true if the given file exists and is writable or if the file does not exist but can be created
     */
    public static boolean isWritable(File file) {
        if (file == null) {
            return false; // no way to determine
        }
        if (file.canWrite()) {
            return true; // exists and is writable
        }
        if (file.exists()) {
            return false; // exists and is not writable by this user
        }
        // A missing file counts as writable if its nearest existing ancestor is; reaching a path
        // with no parent returns false.
        return isWritable(file.getParentFile()); // recursive call to test parent directory
    }

}
