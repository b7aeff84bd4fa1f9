/*
 * On selection, opens an IntelliShell in the application window's active tab folder through the
 * tree view, passing the string "connectionTree".
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenIntelliShellListener extends SelectionAdapter {

    final ConnectionTreeView window;

    OpenIntelliShellListener(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.openIntelliShell(this.window.appWindow.getTabArea().getActiveFolder(),
                "connectionTree");
    }
}
