/*
 * Reads the holder's container at each event and calls refresh on it; the debug message is logged
 * only after refresh returns.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * Selection adapter that refreshes the whole comparison view.
 */
class RefreshAllListener extends SelectionAdapter {

    final SyncViewHolder host;

    RefreshAllListener(SyncViewHolder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.container.refresh();
        Logger.debug("All refreshed");
    }
}
