/*
 * On selection, reads the holder's current container and asks it to copy a field to the opposite
 * side, passing the SOURCE endpoint.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class SourceRefreshListener extends SelectionAdapter {

    final SyncViewHolder host;

    SourceRefreshListener(SyncViewHolder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.container.copyFieldToOpposite(Endpoint.SOURCE);
    }

}
