package t3.utils.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilter;
import app.utils.settings.AppProperties;

/**
 * Base of the file open and save dialogs: collects the filters, file name and start directory, and
 * builds the native dialog from them. The setters return {@link #getResult()}, the dialog itself,
 * so they can be chained. A dialog without a start directory opens in the directory used last.
 */
public abstract class FileDialogBuilder<T extends FileDialogBuilder<T>> {

    /** Shell of the owner. */
    protected final Shell shell;

    /** Title of the dialog. */
    protected final String title;

    /**
     * Kept in insertion order; extensions and names come from this one list, so they stay paired
     * by index.
     */
    private final List<FileFilter> filters = new ArrayList<>();

    private String fileName;

    private String filterPath;

    protected FileDialogBuilder(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    /**
     * @return The dialog, for chaining.
     */
    protected abstract T getResult();

    /** Replaces the filters. */
    public T setFilters(FileFilter... filters) {
        this.filters.clear();
        // Called with no arguments, this clears all filters.
        this.filters.addAll(Arrays.asList(filters));
        return getResult();
    }

    /** Adds filters after those set before. */
    public T addFilter(FileFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
        return getResult();
    }

    /**
     * Adds one filter per extension pattern, such as "*.sql", named by the pattern.
     */
    public T addFilters(String[] extensions) {
        for (String extension : extensions) {
            // The pattern is also the shown name, so "*.sql" is listed as "*.sql".
            filters.add(new FileFilter(extension, extension));
        }
        return getResult();
    }

    /** Sets the file name the dialog proposes. */
    public T setFileName(String fileName) {
        this.fileName = fileName;
        return getResult();
    }

    /**
     * Sets where the dialog starts: a directory, or a file whose directory is opened and whose
     * name is proposed.
     */
    public T setFilterPath(String path) {
        this.filterPath = path;
        return getResult();
    }

    /**
     * Builds the native dialog from the settings.
     *
     * @param style {@link org.eclipse.swt.SWT#OPEN} or {@link org.eclipse.swt.SWT#SAVE}, possibly
     * with {@link org.eclipse.swt.SWT#MULTI}.
     */
    protected FileDialog createDialog(int style) {
        FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        // Without filters, the dialog keeps its own defaults.
        if (!filters.isEmpty()) {
            dialog.setFilterExtensions(filters.stream().map(FileFilter::getExtensionsString).toArray(String[]::new));
            dialog.setFilterNames(filters.stream().map(FileFilter::getDisplayName).toArray(String[]::new));
        }
        // A path set here wins over the directory remembered from the last dialog.
        FileDialogs.setInitialPath(dialog, filterPath != null ? filterPath : AppProperties.getInstance().getLastOpenedFilePath());
        // Set after the path, so a name given here replaces one proposed from a file path.
        if (fileName != null) {
            dialog.setFileName(fileName);
        }
        return dialog;
    }

    /**
     * Remembers the directory chosen, so the next dialog starts there.
     */
    protected void rememberDirectory(String directory) {
        // Stored and saved right away, so later dialogs, also after a restart, start there.
        AppProperties.getInstance().setLastOpenedFilePath(directory);
        AppProperties.getInstance().saveProperties();
    }
}
