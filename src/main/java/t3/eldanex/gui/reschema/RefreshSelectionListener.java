/*
 * Selection handler that calls openSelectedUnits on the owning ReschemaPane (not a ReschemaPanel)
 * for any selection, ignoring the event's details.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener
extends SelectionAdapter {
    final ReschemaPane owner;

    RefreshSelectionListener(ReschemaPane owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        this.owner.openSelectedUnits();
    }
}
