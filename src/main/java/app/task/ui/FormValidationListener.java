/*
 * Reacts to each text change in the schedule dialog. It refreshes the dialog's summary once a
 * recurrence is chosen. It also disables the save button while the check button is selected but
 * the text is empty or the combo has no selection.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class FormValidationListener implements ModifyListener {
    final Button checkButton;
    final Text textField;
    final Combo selectCombo;
    final ScheduleDialog dialog;
    FormValidationListener(final ScheduleDialog outerType, final Button checkButton, final Text textField, final Combo selectCombo) {
        this.dialog = outerType;
        this.checkButton = checkButton;
        this.textField = textField;
        this.selectCombo = selectCombo;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // An index of -1 means no recurrence item is selected, so in that case the summary is left
        // as it is.
        if (this.dialog.recurrenceCombo.getSelectionIndex() != -1) {
            this.dialog.refreshSummary();
        }
        if (this.checkButton.getSelection() && (StringUtils.isEmpty(this.textField.getText()) || this.selectCombo.getSelectionIndex() == -1)) {
            // The save button may already be disposed or null, so the listener leaves here instead
            // of calling setEnabled on it.
            if (SwtUtils.isWidgetDisposedOrNull(this.dialog.saveButton)) {
                return;
            }
            this.dialog.saveButton.setEnabled(false);
        }
    }
}
