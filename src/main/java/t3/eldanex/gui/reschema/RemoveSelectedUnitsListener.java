/*
 * Menu listener that reaches through its owning UnitContextMenuListener's tab field to delete that
 * tab's selected units on each selection.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedUnitsListener extends SelectionAdapter {
    final UnitContextMenuListener owner;

    RemoveSelectedUnitsListener(UnitContextMenuListener owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent se) {
        owner.tab.deleteSelectedUnits();
    }

}
