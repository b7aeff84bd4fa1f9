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
        // Any selection applies the word wrap choice to the dialog's editor; the event details are ignored.
        host.editor.toggleWordWrap();
    }
}
