/*
 * Updates a ScheduleDialog on selection: it first calls refreshSummary and then
 * updateScheduleLabel for the stored label.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

class RefreshLabelSelectionListener extends SelectionAdapter {
    final ScheduleDialog owner;
    final Label label;

    RefreshLabelSelectionListener(ScheduleDialog owner, Label label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshSummary();
        owner.updateScheduleLabel(label);
    }
}
