package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a field to the focused object of the container.
 */
class ClearFilterListener extends SelectionAdapter {

    final SyncViewHolder host;

    ClearFilterListener(SyncViewHolder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.container.onAddField();
    }

}
