/*
 * Forwards a widget selection to the owning tree view's application window, which then renames the
 * currently selected collection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowSelectionListener extends SelectionAdapter {
    final ConnectionTreeView owner;

    AppWindowSelectionListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.appWindow.renameSelectedCollection();
    }
}
