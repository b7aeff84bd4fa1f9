/*
 * Calls moveUp on the FieldSelectorPanel it holds each time the widget it is attached to is
 * selected.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunButtonListener extends SelectionAdapter {
    final FieldSelectorPanel exportTable;

    RunButtonListener(FieldSelectorPanel exportTable) {
        this.exportTable = exportTable;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        exportTable.moveUp();
    }
}
