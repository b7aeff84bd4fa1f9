/*
 * Cancels the container's operation on selection unless the widget's data equals "exited"; the
 * equals call is on the literal, so null data still cancels.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExitedFilterListener extends SelectionAdapter {

    ExitedFilterListener(final SyncViewContainer owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        if ("exited".equals(e.widget.getData())) {
            return;
        }
        owner.cancelOperation();
    }

    final SyncViewContainer owner;

}
