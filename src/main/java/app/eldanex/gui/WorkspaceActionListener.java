/*
 * Responds to a widget selection by calling exportUri on the owning connection tree view; no event
 * data is used.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WorkspaceActionListener extends SelectionAdapter {
    final ConnectionTreeView owner;

    WorkspaceActionListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.exportUri();
    }
}
