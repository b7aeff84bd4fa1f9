/*
 * On selection, reads the holder's current container at each event and calls copyFieldToLocation
 * with the TARGET endpoint.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class TargetHideListener extends SelectionAdapter {

    final SyncViewHolder host;

    TargetHideListener(SyncViewHolder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.container.copyFieldToLocation(Endpoint.TARGET);
    }

}
