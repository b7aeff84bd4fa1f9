package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

    final ConnectionManagerDialog2 owner;

    RunSelectionListener(ConnectionManagerDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        owner.onExportUri();
    }
}
