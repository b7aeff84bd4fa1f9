/*
 * On selection, reads the holder's container at each event, not once at construction, and asks it
 * to copy its selected items with the SOURCE endpoint.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class SourceEditListener extends SelectionAdapter {

    final SyncViewHolder host;

    SourceEditListener(SyncViewHolder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.container.copySelectedItems(Endpoint.SOURCE);
    }

}
