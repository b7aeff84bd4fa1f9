/*
 * Selecting the widget this listener is attached to starts a connection attempt on the given tree
 * panel; the event's details are not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectSelectionListener extends SelectionAdapter {
    final ConnectionTreePanel connection;

    ConnectSelectionListener(ConnectionTreePanel c) {
        this.connection = c;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        connection.connect();
    }
}
