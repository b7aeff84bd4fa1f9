/*
 * Calls include on the holder's container for the TARGET endpoint on each selection, ignoring the
 * event details.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class TargetIncludeListener extends SelectionAdapter {
	
    TargetIncludeListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(final SelectionEvent e) {
        holder.container.include(Endpoint.TARGET);
    }

    final SyncViewHolder holder;
}
