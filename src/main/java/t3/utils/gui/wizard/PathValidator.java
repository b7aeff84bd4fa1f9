/*
 * Static path check that returns an error message, or an empty string when the path is acceptable;
 * the private constructor keeps it from being instantiated. Checks run in order: empty text,
 * unparsable path, writability, existence, readability, and finally whether an existing path is a
 * directory.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

import app.utils.FileUtils2;

public abstract class PathValidator {
    private PathValidator() {}

    public static String validatePath(String filePathText, boolean requireWritable, boolean requireExists) {
        if (Strings.isNullOrEmpty(filePathText)) {
            return "Please select a target file.";
        }
        Path path;
        try {
            // Relative text resolves against the process working directory here.
            path = Paths.get(filePathText).normalize().toAbsolutePath();
        } catch (InvalidPathException e) {
            return "Invalid file name: " + e.getMessage();
        }
        final File file = path.toFile();
        if (requireWritable && !FileUtils2.isWritable(file)) {
            return "You don't have write/create permission for '" + path + "'.";
        }
        if (requireExists && !file.exists()) {
            return "Does not exist: " + path;
        }
        if (requireExists && !file.canRead()) {
            return "You don't have read permissions for '" + path + "'.";
        }
        // A missing file passes when existence is not required, such as a new export target.
        if (!file.exists()) {
            return StringUtils.EMPTY;
        }
        // Existing directories fail in every mode: "/tmp" with both flags false gives "/tmp is a
        // directory, not a file."
        if (file.isDirectory()) {
            return path + " is a directory, not a file.";
        }
        return StringUtils.EMPTY;
    }
}
