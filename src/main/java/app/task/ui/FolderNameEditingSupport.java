/*
 * Inline rename support for the save dialog's folder tree. Only folder nodes are editable, and the
 * editor starts from the task's name. A committed name goes to TaskManager, and the tree refreshes
 * afterwards.
 */
package app.task.ui;

import java.io.IOException;

import org.eclipse.jface.viewers.TreeViewer;

import app.eldanex.gui.AppWindow;
import app.task2.FolderTreeNode;
import app.task2.TaskManager;
import app.task2.Task;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextEditingSupport;

class FolderNameEditingSupport extends TextEditingSupport {
    final TaskSaveDialog dialog;

    FolderNameEditingSupport(TaskSaveDialog dialog, TreeViewer viewer) {
        super(viewer);
        this.dialog = dialog;
    }

    @Override
    protected Object getValue(Object element) {
        // Anything that is not a Task edits as an empty string.
        if(element instanceof Task)
            return ((Task) element).getName();
        return "";
    }

    @Override
    protected void setValue(Object element, Object value) {
        Task node = (Task) element;
        String name = (String) value;
        // Blank names and nodes that are not FolderTreeNode instances are ignored, so the old name
        // stays.
        if(node instanceof FolderTreeNode && !name.isBlank()) {
            try {
                TaskManager.getInstance().renameTask(node, name);
            } catch (IOException e) {
                // A failed rename shows the exception message and returns before the refresh, so
                // the tree keeps its previous state.
                MessageDialogs.showWarning(AppWindow.getShell(), "Folder name exists", e.getMessage());
                return;
            }
            dialog.folderTree.refreshFilter();
        }
    }

    @Override
    protected boolean canEdit(Object element) {
        Task node = (Task) element;
        return node.isFolder();
    }
}
