package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import app.utils.StartupSettings;
import t3.utils.gui.dialogs.UnsavedChangesChoice;
import t3.utils.gui.dialogs.UnsavedChangesChoicePrompt;
import app.utils.actions.ShortcutAction2;
import t3.utils.widgets.SwtUtils;

public class UnsavedChangesPrompt {

    /**
     * Shows an unsaved changes prompt for the controller passed as a parameter.
     * @param parent the parent widget composite
     * @param startupSettings the startup settings
     * @param taskEditorController the task editor controller
     */
    public static void promptUnsaved(Composite parent, StartupSettings startupSettings, TaskEditorController taskEditorController) {
        // Once DISCARD_ALL has set autoConnect, every later call returns without showing a prompt.
        if (startupSettings.autoConnect) {
            return;
        }

        SwtUtils.activateTabFor(parent);

        String taskName = taskEditorController.getTaskName();
        // A blank name falls back to the task type's description. If that is null, the prompt says
        // "unnamed".
        if (StringUtils.isBlank(taskName)) {
            taskName = taskEditorController.getTaskType().getDescription();
        }
        String taskDescriptor = (taskName == null) ? "The current (unnamed) task" : "Task '" + taskName + "'";
        String hint = ShortcutAction2.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
        // In verbose mode the title includes retryCount as the number of tabs.
        String title = (startupSettings.verbose) ? "Close " + startupSettings.retryCount + " tabs" : "Close tab";
        UnsavedChangesChoice result = UnsavedChangesChoicePrompt.show(parent.getShell(), title, taskDescriptor + " contains " +
                "unsaved changes.\n\nWould you like to save the changes now?\n\n(Use " + hint  + " to close a " +
                        "tab without being prompted to save.)", startupSettings.verbose);
        boolean save = false;
        switch (result) {
            // DISCARD_ALL sets autoConnect, so later calls return immediately.
            case DISCARD_ALL:
                //finish and close without saving
                startupSettings.autoConnect = true;
                break;
            case SAVE:
                //save, then close if saved successfully
                save = true;
                break;
            // CANCEL sets useSsl. A failed save below sets it the same way.
            case CANCEL:
                //user cancels, stop the closing cycle
                startupSettings.useSsl = true;
                break;
            default:
                break;
        }

        if (save) {
            // Calls save(false); a false result sets useSsl just as CANCEL does.
            boolean isSaved = taskEditorController.save(false);
            if (!isSaved) {
                //there was a problem saving, stop the closing cycle
                startupSettings.useSsl = true;
            }
        }
    }
}
