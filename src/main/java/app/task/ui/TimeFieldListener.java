/*
 * Listener for the schedule dialog's time combo. It may clear the time text, then refreshes the
 * dialog's summary and can disable the save button.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class TimeFieldListener extends SelectionAdapter {
    final Combo timeCombo;
    final ScheduleDialog owner;
    final Text timeText;

    TimeFieldListener(ScheduleDialog owner, Combo timeCombo, Text timeText) {
        this.owner = owner;
        this.timeCombo = timeCombo;
        this.timeText = timeText;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only when combo index 1 is selected: a whole number above 23 is cleared, so "30" becomes
        // empty while "23" stays; text that is not a number is left unchanged.
        if (this.timeCombo.getSelectionIndex() == 1) {
            try {
                int hours = Integer.valueOf(this.timeText.getText());
                if (hours > 23) {
                    this.timeText.setText("");
                }
            } catch (NumberFormatException ignored) {
                // not a number, leave the text as it is
            }
        }

        this.owner.refreshSummary();
        // Save is only ever disabled here, never re-enabled. That happens when the text is empty
        // or no combo item is selected (index -1), and only if the button still exists.
        if ((StringUtils.isEmpty(this.timeText.getText()) || this.timeCombo.getSelectionIndex() == -1)
                && !SwtUtils.isWidgetDisposedOrNull(this.owner.saveButton)) {
            this.owner.saveButton.setEnabled(false);
        }

    }
}
