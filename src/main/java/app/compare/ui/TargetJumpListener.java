/*
 * Calls jumpTo on the holder's container with the TARGET endpoint each time the widget is
 * selected.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class TargetJumpListener extends SelectionAdapter {

    TargetJumpListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(final SelectionEvent e) {
        holder.container.jumpTo(Endpoint.TARGET);
    }
    
    final SyncViewHolder holder;

}
