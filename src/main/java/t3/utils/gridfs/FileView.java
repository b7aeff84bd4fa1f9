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

    void addFile(GridFsEntry newFile);

    void showEmptyState();

    void removeFile(GridFsEntry file);

    /**
     * mtdOnly marks an update that touches only metadata.
     */
    void updateFile(GridFsEntry oldFile, boolean mtdOnly);

    void setProgress(int progress);
}
