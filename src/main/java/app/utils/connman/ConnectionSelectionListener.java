package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-applies the selector's current choice to the owning panel every time the selection changes.
 */
class ConnectionSelectionListener extends SelectionAdapter {

    final AuthenticationPanel owner;

    ConnectionSelectionListener(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The database name rows are shown only while "Manually list" is ticked.
        owner.setDatabasesVisible(owner.manualDatabasesCheckbox.getSelection());
    }

}
