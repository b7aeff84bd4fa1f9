/*
 * Forwards each toolbar selection to the tree view's application window through onToolbarAction;
 * the event's fields are ignored, so every selection makes the same call.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter {
    final ConnectionTreeView toolbarHost;

    ToolbarSelectionListener(ConnectionTreeView toolbarHost) {
        super();
        this.toolbarHost = toolbarHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.toolbarHost.appWindow.onToolbarAction();
    }
}
