/*
 * On selection, clears the selected collections of the app window that is reached through the
 * owning tree view.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {

    final ConnectionTreeView owner;

    RefreshSelectionAdapter(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.clearSelectedCollections();
    }
}
