/*
 * On selection, calls exclude on the holder's container with the TARGET endpoint, ignoring the
 * event details.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class TargetExcludeListener extends SelectionAdapter {
    TargetExcludeListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(final SelectionEvent e) {
        holder.container.exclude(Endpoint.TARGET);
    }
    final SyncViewHolder holder;
}
