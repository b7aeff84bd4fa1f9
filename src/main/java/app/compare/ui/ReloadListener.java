package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adapter that reapplies the visible states of the comparison view.
 */
class ReloadListener extends SelectionAdapter {
    final SyncViewContainer owner;

    ReloadListener(SyncViewContainer owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applyVisibleStates();
    }
}
