/*
 * Calls select with the TARGET endpoint on the container reached through the holder whenever the
 * widget is selected.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class TargetGroupListener extends SelectionAdapter {

    TargetGroupListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(final SelectionEvent e) {
        holder.container.select(Endpoint.TARGET);
    }
    
    final SyncViewHolder holder;

}
