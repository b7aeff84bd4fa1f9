/*
 * Text-change listener for the schedule dialog. Once a recurrence option is chosen, every edit
 * refreshes the summary, and emptying the watched text disables the save button.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class FilterTextListener implements ModifyListener {
    final Text text;
    final ScheduleDialog dialog;

    FilterTextListener(ScheduleDialog dialog, Text text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Index -1 means no recurrence is selected, so edits made before that change nothing.
        if (dialog.recurrenceCombo.getSelectionIndex() != -1) {
            dialog.refreshSummary();
            if(StringUtils.isEmpty(text.getText()) && !SwtUtils.isWidgetDisposedOrNull(dialog.saveButton)) {
                dialog.saveButton.setEnabled(false);
            }
        }
    }
}
