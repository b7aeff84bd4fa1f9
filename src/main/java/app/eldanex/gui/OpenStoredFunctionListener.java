/*
 * Selection handler that calls getEditTarget on the connection tree view it was given, each time
 * its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenStoredFunctionListener extends SelectionAdapter {

    final ConnectionTreeView workspace;

    OpenStoredFunctionListener(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        workspace.getEditTarget();
    }
}
