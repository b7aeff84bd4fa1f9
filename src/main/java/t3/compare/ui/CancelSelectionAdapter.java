/*
 * Button handler that cancels the panel's running comparison. It disables the cancel button first,
 * so a second click cannot ask again, shows a cancelling status, and then calls the runner's
 * cancel.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel a running task
 */
class CancelSelectionAdapter extends SelectionAdapter {
    final ComparisonResultsTab panel;

    CancelSelectionAdapter(ComparisonResultsTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        panel.cancelButton.setEnabled(false);
        panel.statusLabel.setText("Cancelling...");
        panel.comparisonRunner.cancel();
    }
}
