package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens an IntelliShell in the main tab container, tagged with the source "connectionTree".
 */
class ConnectionTreeSelectionListener2 extends SelectionAdapter {

    final ConnectionTreeView window;

    ConnectionTreeSelectionListener2(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.openIntelliShell(this.window.appWindow.getTabArea().getActiveFolder(),
                "connectionTree");
    }
}
