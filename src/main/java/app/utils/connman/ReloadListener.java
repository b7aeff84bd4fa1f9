/*
 * Button handler that calls the owner dialog's onExport each time it is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

    final ConnectionManagerDialogBase owner;
    ReloadListener(ConnectionManagerDialogBase owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {

        owner.onExport();
    }
}
