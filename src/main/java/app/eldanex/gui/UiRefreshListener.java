/*
 * Selection handler that calls copyViewsFrom on the connection tree view it holds whenever its
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UiRefreshListener extends SelectionAdapter {

    final ConnectionTreeView workspace;

    UiRefreshListener(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        workspace.copyViewsFrom();
    }
}
