/*
 * Selection handler that calls disconnectAll on the connection tree panel it was built with, on
 * every widget selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter {

    final ConnectionTreePanel target;

    ButtonSelectionListener(ConnectionTreePanel target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        target.disconnectAll();
    }
}
