package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this widget deletes the units selected in the owner's tab.
 */
class RefreshSelectionListener2 extends SelectionAdapter {
    final ContextMenuListener2 owner;

    RefreshSelectionListener2(ContextMenuListener2 owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent se) {
        owner.tab.deleteSelectedUnits();
    }

}
