/*
 * Forwards a menu selection to ConnectionTreeToolbar.removeDatabase without reading the event, so
 * all removal behaviour stays in the toolbar.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sends a menu selection to the toolbar's removeDatabase.
 */
class RemoveDatabaseMenuListener extends SelectionAdapter {
    final ConnectionTreeToolbar commandHandler;

    RemoveDatabaseMenuListener(ConnectionTreeToolbar commandHandler) {
        this.commandHandler = commandHandler;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        commandHandler.removeDatabase();
    }
}
