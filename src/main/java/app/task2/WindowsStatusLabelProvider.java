/*
 * Supplies only a tooltip for a task status column; the cell text is always empty. Folders get no
 * tooltip, and tasks that failed to load show their own description. Every other task gets exactly
 * one message: the first license, feature or connection problem that applies, or else a ready
 * message.
 */
package app.task2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.AppFeature;
import app.utils.AppInfo;

class WindowsStatusLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public String getToolTipText(Object element) {
        Task task = (Task) element;
        if (task.isFolder2() || task.isFolder()) {
            return "";
        }
        if (task instanceof FailedLoadTask) {
            return task.getDescription();
        }
        String tooltip2 = "";
        if (!task.canUseTrialLicense()) {
            tooltip2 = "This task cannot be edited or executed with your current license.";
            return tooltip2;
        }
        // Tasks that need the feature are checked for the license feature and then their state.
        // The masking and connection checks run only for tasks that don't need it, so the order of
        // checks decides which single message appears.
        if (task.requiresFeature()) {
            if (!AppInfo.hasFeature(AppFeature.PYLO)) {
                tooltip2 = "This task has incremental execution enabled, which is not available with your current license. Please review this task and disable Incremental execution to be able to run it again.";
                return tooltip2;
            }
            if (!task.hasValidState()) {
                tooltip2 = "Acme Workbench could not decrypt the Incremental execution state of one or more units. Please review this task and update the Incremental execution configuration to be able to run it again.";
                return tooltip2;
            }
        } else {
            if (task.usesDataMasking() && !AppInfo.hasFeature(AppFeature.DATA_MASKING) && task.hasMaskedData()) {
                tooltip2 = "This task has data masking enabled, which is not available with your current license. Data masking was disabled automatically.";
                return tooltip2;
            }
            if (!task.hasAvailableConnections()) {
                tooltip2 = "One or more saved connections no longer exist. Please review this task.";
                return tooltip2;
            }
        }
        tooltip2 = "This task is ready to be executed.";
        return tooltip2;
    }
}
