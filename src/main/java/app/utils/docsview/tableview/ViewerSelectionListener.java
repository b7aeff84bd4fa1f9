/*
 * Forwards every widget selection event to the owner's host, which toggles a column; the event
 * details are not read.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewerSelectionListener extends SelectionAdapter {

    final TableListenerForwarder owner;

    ViewerSelectionListener(TableListenerForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.host.toggleColumn();
    }
}
