/*
 * Passes each widget selection to the add-database action of the connection tree view's app
 * window; the event's details are not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adds a database through the app window.
 */
class AddDatabaseListener extends SelectionAdapter {
    final ConnectionTreeView ref;

    AddDatabaseListener(ConnectionTreeView connectionTreeView) {
        ref = connectionTreeView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ref.appWindow.addDatabase();
    }

}
