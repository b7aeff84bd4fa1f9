/*
 * On selection, calls the container's onDetach first, then loadPage with 0 and the container's
 * current pageSize.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetViewListener extends SelectionAdapter {
    final SyncViewContainer owner;

    ResetViewListener(SyncViewContainer owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onDetach();
        owner.loadPage(0, owner.pageSize);
    }
}
