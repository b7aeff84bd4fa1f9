/*
 * On selection, asks the owning container to copy its selected items with the SOURCE endpoint; the
 * listener keeps no state of its own.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class SelectSourceListener extends SelectionAdapter {

    final SyncViewContainer owner;

    SelectSourceListener(SyncViewContainer owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelectedItems(Endpoint.SOURCE);
    }
}
