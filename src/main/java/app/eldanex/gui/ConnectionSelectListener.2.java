package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ServerAddress2;

/**
 * Opens the connection captured at construction, not the current selection, when selected.
 */
class ConnectionSelectListener extends SelectionAdapter {
    final ServerAddress2 connection;
    final ConnectionTreeView ref;

    ConnectionSelectListener(ConnectionTreeView connectionTreeView, ServerAddress2 connection) {
        this.ref = connectionTreeView;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.ref.appWindow.openConnection(this.connection);
    }

}
