/*
 * Static helpers around the SWT FileDialog. They preset the start folder or file, turn the chosen
 * names into File objects, run code while swallowing or reporting exceptions, and test file names
 * and the dialog style. A null dialog makes setInitialPath do nothing and getSelectedFiles return
 * an empty list.
 */
package t3.utils.widgets;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageDialogs;

public class FileDialogs {

    public static final char EXTENSION_SEPARATOR = '.';

    public static void setInitialPath(final FileDialog settings, final String path) {
        // Does not throw exceptions
        if (settings == null) {
            return;
        }
        if (Strings.isNullOrEmpty(path)) {
            return;
        }

        // The outer runQuietly catches failures of Paths.get on a malformed path, and each setter
        // has its own so that one failure does not skip the next. Example: "report.txt" has no
        // parent, so setFilterPath throws a NullPointerException that is dropped, and setFileName
        // still runs.
        FileDialogs.runQuietly(() -> {
            // normalize: get rid of trailing separator(s), if any
            final Path absPath = Paths.get(path).normalize();
            // Is it an existing folder?
            if (absPath.toFile().isDirectory()) {
                runQuietly(() -> settings.setFilterPath(absPath.toString()));
            } else {
                // Else set the parent path as the filter path
                runQuietly(() -> settings.setFilterPath(absPath.getParent().toString()));
                // and preselect the file name.
                runQuietly(() -> settings.setFileName(absPath.getFileName().toString()));
            }
        });
    }

    /**
     * Retrieve the list of selected files.
     * <p>
     * Each entry of getFileNames() is either absolute or relative to the filter path.
     */
    public static List<File> getSelectedFiles(final FileDialog settings) {
        final List<File> files = new ArrayList<>();
        if (settings == null) {
            return files;
        }
        final String folder = settings.getFilterPath();
        for (final String file : settings.getFileNames()) {
            final File fl = new File(file);
            // Either absolute or relative-to-folder
            final File fullPath = fl.isAbsolute() ? fl : new File(folder, fl.getName());
            files.add(fullPath);
        }
        return files;
    }

    /**
     * Catches Exception only, so Errors still propagate.
     */
    public static void runQuietly(final Runnable runnable) {
        try {
            runnable.run();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Returns the worker's value. On an exception the user sees an error dialog, the exception is
     * logged, and defaultValue is returned instead.
     */
    public static Object executeOrShowError(final Shell shell, final Supplier worker, final Object defaultValue) {
        try {
            return worker.get();
        } catch (final Exception ex) {
            MessageDialogs.showError(shell, "Error",
                    "Could not execute the operation. Please try again.", ex);
            Logger.error(ex, "Could not execute the operation. Please try again.");
        }
        return defaultValue;
    }

    /**
     * True only when fileName is non-null with no dot and the first filter extension has no dot
     * either: "report" with {"*.txt"} gives false, with {"*"} gives true.
     */
    public static boolean hasNoExtension(final String fileName, final String[] filterExtensions) {
        return fileName != null && fileName.lastIndexOf(EXTENSION_SEPARATOR) == -1 && filterExtensions != null && filterExtensions.length > 0 && filterExtensions[0].lastIndexOf(EXTENSION_SEPARATOR) == -1;
    }

    public static boolean isSaveDialog(FileDialog settings) {
        return (settings.getStyle() & SWT.SAVE) != 0;
    }
}
