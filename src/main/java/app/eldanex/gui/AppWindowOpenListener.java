/*
 * Selection handler that calls activate on the application window held by its connection tree
 * view, on every selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowOpenListener extends SelectionAdapter {

    final ConnectionTreeView workspace;

    AppWindowOpenListener(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        workspace.appWindow.activate();
    }
}
