/*
 * Selection handler that asks the connection tree view to refresh whichever node is currently
 * selected, through refreshSelectedNode.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectedNodeListener extends SelectionAdapter {

    final ConnectionTreeView workspace;

    RefreshSelectedNodeListener(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        workspace.refreshSelectedNode();
    }
}
