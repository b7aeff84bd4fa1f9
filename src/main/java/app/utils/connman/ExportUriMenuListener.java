package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes a selection on to the owner's export URI action.
 */
class ExportUriMenuListener extends SelectionAdapter {

    final ConnectionManagerDialogBase owner;

    ExportUriMenuListener(ConnectionManagerDialogBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        // The event is not passed on; onExportUri takes no arguments.
        owner.onExportUri();
    }
}
