/*
 * Forwards a selection on whatever widget it is attached to straight to
 * ConnectionTreeToolbar.addDatabase, ignoring the event's details, so the toolbar alone decides
 * what adding does.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sends a button selection to the toolbar's addDatabase.
 */
class AddDatabaseListener extends SelectionAdapter {
    final ConnectionTreeToolbar commandHandler;

    AddDatabaseListener(ConnectionTreeToolbar commandHandler) {
        this.commandHandler = commandHandler;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        commandHandler.addDatabase();
    }
}
