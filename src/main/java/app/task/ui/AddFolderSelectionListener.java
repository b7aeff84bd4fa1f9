/*
 * Handles the save dialog's add-folder button. It picks a parent from the dialog's current tree
 * selection and creates a uniquely named folder there through TaskManager. It records the new id
 * in the dialog so that a later cancel can delete the folder, then refreshes the tree and lays out
 * the container again.
 */
package app.task.ui;

import java.io.IOException;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.task2.TaskManager;

class AddFolderSelectionListener extends SelectionAdapter {
    final Composite container;
    final TaskSaveDialog dialog;

    AddFolderSelectionListener(TaskSaveDialog dialog, Composite container) {
        this.dialog = dialog;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        UUID targetId;

        // Nothing happens until the tree exists and a node has been selected.
        if (dialog.folderTree.getTree() == null || dialog.selectedFolder == null)
            return;

        // A selected folder becomes the parent; for any other node, the node's folder is
        // used.
        if (dialog.selectedFolder.isFolder()) {
            targetId = dialog.selectedFolder.getUuid();
        } else {
            targetId = dialog.selectedFolder.getFolderId();
        }

        var folderName = dialog.uniqueFolderName(targetId);
        try {
            UUID newFolderUUID = TaskManager.getInstance().createFolder(targetId, folderName);
            dialog.createdFolderIds.add(newFolderUUID);
        } catch (IOException ex) {
            // A failed creation surfaces as an unchecked exception, so the refresh and relayout
            // below are skipped.
            throw new RuntimeException(ex);
        }
        dialog.folderTree.refreshFilter();
        container.layout(true, true);
    }
}
