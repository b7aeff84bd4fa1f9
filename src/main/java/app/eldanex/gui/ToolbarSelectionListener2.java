package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Ignores the event and only calls getEditTarget on the workspace.
 */
class ToolbarSelectionListener2 extends SelectionAdapter {

    final ConnectionTreeView workspace;

    ToolbarSelectionListener2(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        workspace.getEditTarget();
    }
}
