/*
 * Responds to a widget selection by calling copyBucketsFrom on the owning connection tree view,
 * without reading the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WorkspaceRefreshListener extends SelectionAdapter {
    final ConnectionTreeView owner;

    WorkspaceRefreshListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.copyBucketsFrom();
    }
}
