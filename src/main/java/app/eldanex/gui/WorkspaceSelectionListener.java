/*
 * Selection handler that calls dropCollection on the connection tree view it holds, each time its
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WorkspaceSelectionListener extends SelectionAdapter {

    final ConnectionTreeView workspace;

    WorkspaceSelectionListener(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        workspace.dropCollection();
    }
}
