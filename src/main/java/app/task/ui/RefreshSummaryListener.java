/*
 * Selection handler that makes the schedule dialog rebuild its summary whenever the watched widget
 * is selected.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSummaryListener extends SelectionAdapter {
    final ScheduleDialog dialog;

    RefreshSummaryListener(ScheduleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.refreshSummary();
    }
}
