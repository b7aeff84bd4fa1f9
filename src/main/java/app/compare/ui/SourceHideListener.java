/*
 * On selection, reads the holder's current container and asks it to copy an array element to the
 * opposite side, passing the SOURCE endpoint.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class SourceHideListener extends SelectionAdapter {

    final SyncViewHolder host;

    SourceHideListener(SyncViewHolder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.container.copyArrayElementToOpposite(Endpoint.SOURCE);
    }

}
