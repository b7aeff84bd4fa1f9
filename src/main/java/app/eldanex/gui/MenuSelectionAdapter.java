/*
 * Selection handler that asks its ConnectionTreeView owner to refresh the currently selected node.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuSelectionAdapter extends SelectionAdapter {

    final ConnectionTreeView owner;

    MenuSelectionAdapter(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshSelectedNode();
    }
}
