package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
    final SqlQueryDialog host;

    ActionSelectionListener(SqlQueryDialog host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Any selection runs the dialog's controller, and the event details are ignored.
        host.controller.execute();
    }
}
