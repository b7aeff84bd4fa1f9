/*
 * Handles selection of an enable button in the schedule dialog. When that button is selected, it
 * enables the start time and switches the other option's button and controls off. After every
 * event, whether the button is selected or not, it runs the caller's change callback and then asks
 * the dialog to refresh its summary.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

class ModeToggleListener extends SelectionAdapter {
    final Button enableButton;
    final DateTime startTime;
    final Button otherButton;
    final Text valueText;
    final Combo valueCombo;
    final DateTime endTime;
    final DateTime stopTime;
    final ScheduleDialog owner;
    final Runnable onChange;

    ModeToggleListener(ScheduleDialog owner, Button enableButton, DateTime startTime,
                       Button otherButton, Text valueText, Combo valueCombo,
                       DateTime endTime, DateTime stopTime, Runnable onChange) {
        this.owner = owner;
        this.enableButton = enableButton;
        this.startTime = startTime;
        this.otherButton = otherButton;
        this.valueText = valueText;
        this.valueCombo = valueCombo;
        this.endTime = endTime;
        this.stopTime = stopTime;
        this.onChange = onChange;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the selected state changes widgets, and clearing the button leaves them as they
        // are; the text field is made both read-only and disabled.
        if (this.enableButton.getSelection()) {
            this.startTime.setEnabled(true);
            this.otherButton.setSelection(false);
            this.valueText.setEditable(false);
            this.valueText.setEnabled(false);
            this.valueCombo.setEnabled(false);
            this.endTime.setEnabled(false);
            this.stopTime.setEnabled(false);
        }
        // The callback runs before refreshSummary, so the summary reflects any state the callback
        // has updated.
        onChange.run();
        this.owner.refreshSummary();
    }
}
