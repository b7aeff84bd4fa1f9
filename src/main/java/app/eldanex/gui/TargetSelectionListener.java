/*
 * Calls dropView on the stored ConnectionTreeView each time the widget this listener is attached
 * to reports a selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TargetSelectionListener extends SelectionAdapter {

    final ConnectionTreeView target;

    TargetSelectionListener(ConnectionTreeView target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        target.dropView();
    }
}
