/*
 * Responds to a selection by calling tickSelected(false) on the FieldSelectorPanel it was given,
 * which unticks that panel's selected entries.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeselectListener extends SelectionAdapter {
    final FieldSelectorPanel exportTable;

    DeselectListener(FieldSelectorPanel exportTable) {
        this.exportTable = exportTable;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        exportTable.tickSelected(false);
    }
}
