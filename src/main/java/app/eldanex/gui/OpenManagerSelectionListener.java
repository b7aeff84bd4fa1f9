/*
 * On selection, drops the currently selected views through the owning tree view's application
 * window; the event itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenManagerSelectionListener extends SelectionAdapter {
    final ConnectionTreeView owner;

    OpenManagerSelectionListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.dropSelectedViews();
    }
}
