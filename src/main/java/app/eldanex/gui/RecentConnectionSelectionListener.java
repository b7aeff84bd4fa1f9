/*
 * Handles a click on one entry of the recent-connections popup. It logs a telemetry event, then
 * connects the stored connection through the main window's connection manager in RECENT_CONNECTION
 * mode, using the shared appWindow.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection4;
import app.utils.connman.ConnectMode;
import t3.utils.telemetry.TelemetryLogger;

class RecentConnectionSelectionListener extends SelectionAdapter {
    final Connection4 connection;

    RecentConnectionSelectionListener(final Connection4 connection) {
        this.connection = connection;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        TelemetryLogger.INSTANCE.logOpenedConnectionFromToolbarDropDown();
        GlobalToolBarManager.appWindow.getConnectionManager().connectInfoWith(connection, true, ConnectMode.RECENT_CONNECTION);
    }
}
