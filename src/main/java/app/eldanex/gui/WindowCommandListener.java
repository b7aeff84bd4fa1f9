/*
 * On selection, asks the tree view's application window to open the all-stats view; nothing else
 * is read or changed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowCommandListener extends SelectionAdapter {

    final ConnectionTreeView window;

    WindowCommandListener(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.openAllStats();
    }
}
