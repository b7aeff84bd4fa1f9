package t3.utils.gridfs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Exposes the Display and disposal state so callers can check whether the view is still alive
 * before updating it.
 */
public interface FileView {
    boolean isDisposed();

    Display getDisplay();

    Shell getShell();

    void refreshView();

    void showFiles(PagedFileList files);

    void clearFiles();

    void selectFile(GridFsEntry newFile);

    void showEmptyState();

    void removeFile(GridFsEntry file);

    /**
     * Adds the entry to the shown page; with replace set, entries of the same name are removed
     * first.
     */
    void addFileToPage(GridFsEntry newFile, boolean replace);

    void setProgress(int progress);
}
