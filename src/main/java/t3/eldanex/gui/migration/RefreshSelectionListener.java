/*
 * Opens the unit editor dialog's new mapping dialog each time the widget this listener is attached
 * to is selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final UnitEditorDialog parent;

    RefreshSelectionListener(UnitEditorDialog parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.openNewMappingDialog();
    }
}
