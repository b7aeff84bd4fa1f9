/*
 * Like RefreshSelectionListener, it calls refreshSummary on the stored ScheduleDialog on each
 * selection.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListenerB extends SelectionAdapter {
    final ScheduleDialog owner;

    RefreshSelectionListenerB(ScheduleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshSummary();
    }
}
