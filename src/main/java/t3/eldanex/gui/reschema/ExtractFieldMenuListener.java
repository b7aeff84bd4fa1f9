/*
 * Menu selection handler that asks the panel it was built with to extract the currently selected
 * field.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtractFieldMenuListener extends SelectionAdapter {
    final ReschemaPanel page;

    ExtractFieldMenuListener(ReschemaPanel rp) {
        this.page = rp;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        page.extractSelectedField();
    }
}
