/*
 * Forwards every selection to onReloadDocument on the container reached through the holder,
 * without reading anything from the event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reads the focused document of the container again.
 */
class RefreshDocumentListener extends SelectionAdapter {

    RefreshDocumentListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(final SelectionEvent e) {
        holder.container.onReloadDocument();
    }
    
    final SyncViewHolder holder;

}
