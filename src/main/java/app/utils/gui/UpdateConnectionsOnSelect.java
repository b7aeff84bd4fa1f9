/*
 * On selection, passes each connection from the application window's results view to the
 * connection manager's updateConnection. Once every update has been passed, it calls
 * selectConnection(true, null) on the connection view.
 */
package app.utils.gui;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;

class UpdateConnectionsOnSelect extends SelectionAdapter {
    final ConnectionView view;

    UpdateConnectionsOnSelect(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent srcevent) {
        for (final Connection3 conn : AppWindow.getInstance().getResultsView().getConnections()) {
            AppWindow.getInstance().getConnectionManager().updateConnection(conn);
        }
        view.selectConnection(true, null);
    }
}
