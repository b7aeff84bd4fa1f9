package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands the toolbar action to the workspace.
 */
class ActionSelectionListener2 extends SelectionAdapter {

    final ConnectionTreeView workspace;

    ActionSelectionListener2(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        workspace.refreshSelectedNode();
    }
}
