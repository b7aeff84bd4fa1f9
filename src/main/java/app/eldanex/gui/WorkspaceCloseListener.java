/*
 * Responds to a widget selection by having the connection tree view clear its alias, ignoring the
 * event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WorkspaceCloseListener extends SelectionAdapter {
    final ConnectionTreeView owner;

    WorkspaceCloseListener(ConnectionTreeView tree) {
        this.owner = tree;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.clearAlias();
    }
}
