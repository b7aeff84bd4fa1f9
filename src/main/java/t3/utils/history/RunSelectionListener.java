/*
 * Turns a widget selection into a call to expand on the given QueryHistoryPanel, ignoring the
 * event itself.
 */
package t3.utils.history;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
    final QueryHistoryPanel runner;

    RunSelectionListener(QueryHistoryPanel runner) {
        this.runner = runner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        runner.expand();
    }
}
