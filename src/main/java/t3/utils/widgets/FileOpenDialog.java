/*
 * Shows an SWT open dialog for one file or several, and can read the chosen file's text on a
 * background thread. Each dialog runs inside FileDialogs.executeOrShowError with the shell and a
 * fallback value. A confirmed pick passes the file's folder to rememberDirectory. openFileAsync
 * builds on openFile: it returns the path at once and hands the content over later.
 */
package t3.utils.widgets;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.TextUtils2;

public class FileOpenDialog extends FileDialogBuilder<FileOpenDialog> {
    public FileOpenDialog(Shell shell, String typeTag) {
        super(shell, typeTag);
    }

    protected FileOpenDialog self() {
        return this;
    }

    /**
     * Returns null and starts no thread when openFile yields no file; otherwise it returns the
     * absolute path before the file has been read.
     */
    public String openFileAsync(Consumer<Exception> errorHandler, BiConsumer<String, String> completionHandler) {
        final File file = openFile();
        if (file == null) {
            return null;
        }

        final String fileName = file.getAbsolutePath();
        Runnable r = () -> {
            String content;
            try {
                Path p = Paths.get(fileName);
                // The file is read and its newlines normalized on the worker thread, so both
                // handlers run there and not on the UI thread.
                content = TextUtils2.normalizeNewlines(TextUtils2.readFile(p));
            } catch (Exception ex) {
                // With a null errorHandler a read failure is only logged; in either case the
                // completion handler is skipped.
                if (errorHandler != null) {
                    errorHandler.accept(ex);
                } else {
                    Logger.error(ex);
                }
                return;
            }
            completionHandler.accept(fileName, content);
        };
        NamedThread t = new NamedThread(r, "openFile");
        t.start();
        return fileName;
    }

    public File openFile() {
        return (File) FileDialogs.executeOrShowError(
                shell,
                () -> {
                    FileDialog dlg = createDialog(SWT.OPEN);

                    String fileName = dlg.open();
                    if (fileName == null) {
                        return null;
                    }

                    // update last location
                    File f = new File(fileName);
                    rememberDirectory(f.getParentFile().getPath());
                    return f;

                },
                null
        );
    }

    /**
     * A raw List: it holds the File list from getSelectedFiles, or an empty list.
     */
    public List openFiles() {
        return (List) FileDialogs.executeOrShowError(
                shell,
                () -> {
                    FileDialog dlg = createDialog(SWT.OPEN | SWT.MULTI);

                    String fileName = dlg.open();
                    if (fileName == null) {
                        // Cancel gives an empty list, the same as the fallback below, so callers
                        // need no null check.
                        return Collections.emptyList();
                    }

                    // update last location
                    List<File> result = FileDialogs.getSelectedFiles(dlg);
                    // Only the first selected file's folder is recorded.
                    result.stream().findFirst().ifPresent(
                            (f) -> {
                                rememberDirectory(f.getParentFile().getPath());
                            }
                    );

                    return result;
                },

                Collections.emptyList()
        );
    }

    @Override
    protected FileOpenDialog getResult() {
        return self();
    }

}
