package app.task2;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.utils.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.TextInputDialog;

/**
 * The prompts of the task tree (folder name, rename, delete) and the bookkeeping of the folders
 * whose content changes.
 */
public final class InputDialogs {

    private InputDialogs() {
    }

    /**
     * A task was created in the folder (null: top level).
     */
    static void notifyCreated(UUID folderId) {
        // Only the folder's last modification time changes here.
        refreshFolder(folderId);
    }

    /**
     * The content of the folders changed (a task was added, moved or renamed): their last
     * modification time becomes now. Null ids (the top level) and unknown ids are skipped.
     */
    static void refreshFolder(UUID... folderIds) {
        // One instant for all folders, so folders touched by the same change get the same time.
        Instant now = Instant.now();
        for (UUID folderId : folderIds) {
            if (folderId == null) {
                continue;
            }
            Task folder = TaskManager.getInstance().getTaskByUuid(folderId);
            // Ids that resolve to a task that is not a folder are ignored.
            if (folder != null && folder.isFolder()) {
                folder.setLastModified(now);
            }
        }
    }

    /**
     * Reports the first problem of a new folder's name under the parent, or null when it is valid.
     */
    public static IInputValidator createFolderNameValidator(UUID parentId) {
        return newText -> {
            List<String> errors = NameValidator.validateFolderName(parentId, newText);
            // Only the first error is shown; for the dialog, null means the text is valid.
            return errors.isEmpty() ? null : errors.get(0);
        };
    }

    /**
     * Asks for the new name of a task or folder. Returns null when cancelled.
     */
    public static String promptNewName(Task task, Shell shell) {
        String type = task.isFolder() ? "folder" : "task";
        IInputValidator validator = newText -> {
            // The unchanged current name is accepted before validateItemName runs.
            if (newText.equals(task.getName())) {
                return null;
            }
            List<String> errors = NameValidator.validateItemName(task, newText);
            return errors.isEmpty() ? null : errors.get(0);
        };
        TextInputDialog dialog = new TextInputDialog(shell, "Rename " + type,
                "Please enter the new " + type + " name", task.getName(), validator);
        if (dialog.open() != Window.OK) {
            return null;
        }
        // Surrounding whitespace is removed only after validation, so the checked text and the
        // returned name can differ.
        return dialog.getValue().trim();
    }

    /**
     * Asks whether the tasks (and the content of the folders among them) are to be deleted.
     */
    public static boolean confirmDelete(List<? extends Task> tasks, Shell shell) {
        if (tasks.isEmpty()) {
            // Nothing to delete, so no dialog is shown and false is returned.
            return false;
        }
        boolean hasFolder = tasks.stream().anyMatch(Task::isFolder);
        // One item is named and several are counted; for a single item, hasFolder tells whether
        // that item is a folder.
        String what = tasks.size() == 1
                ? (hasFolder ? "the folder" : "the task") + " '" + tasks.get(0).getName() + "'"
                : "the " + tasks.size() + " selected items";
        // The warning about folder contents is added only when at least one selected item is a
        // folder.
        String message = "Are you sure you want to delete " + what + "?"
                + (hasFolder ? "\n\nEverything inside a deleted folder is deleted as well." : "");
        return MessageDialogs.confirmYesNo(shell, "Delete", message);
    }
}
