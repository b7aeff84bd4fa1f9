package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress2;

/**
 * Shows the build info of the server captured at construction, not the current selection, when selected.
 */
class TreeConnectionSelectListener extends SelectionAdapter {
    /**
     * Fixed when the item is built, so a new listener is needed to target another server.
     */
    final ServerAddress2 connection;
    final ConnectionTreeView ref;

    TreeConnectionSelectListener(ConnectionTreeView connectionTreeView, ServerAddress2 connection) {
        this.ref = connectionTreeView;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.ref.appWindow.showServerInfoOf(this.connection);
    }

}
