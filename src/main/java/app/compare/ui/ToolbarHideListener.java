/*
 * Calls applyFilter on the owning container each time the widget is selected, whatever the event
 * holds.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarHideListener extends SelectionAdapter {

    ToolbarHideListener(SyncViewContainer owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.applyFilter();
    }

    final SyncViewContainer owner;

}
