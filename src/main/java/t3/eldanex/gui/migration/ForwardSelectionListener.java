/*
 * Moves the current mapping up through the unit editor dialog's mapping actions each time the
 * widget is selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardSelectionListener extends SelectionAdapter {
    final UnitEditorDialog parent;

    ForwardSelectionListener(UnitEditorDialog parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.mappingActions.moveUp();
    }
}
