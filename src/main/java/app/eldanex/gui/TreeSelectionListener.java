/*
 * Handles a widget selection by telling the connection tree panel to disconnect whatever is
 * selected; the event itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeSelectionListener extends SelectionAdapter {
    final ConnectionTreePanel panel;

    TreeSelectionListener(ConnectionTreePanel panel) { this.panel = panel; }
    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.disconnectSelected();
    }
}
