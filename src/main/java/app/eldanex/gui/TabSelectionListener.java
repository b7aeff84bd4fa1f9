/*
 * Selection handler that calls copySystemCollections on the connection tree view each time its
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

    final ConnectionTreeView workspace;

    TabSelectionListener(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        workspace.copySystemCollections();
    }
}
