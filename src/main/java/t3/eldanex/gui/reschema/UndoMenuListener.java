/*
 * Menu selection handler that calls the panel's undo on each selection without looking at the
 * event.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoMenuListener extends SelectionAdapter {
    final ReschemaPanel page;

    UndoMenuListener(ReschemaPanel rp) {
        this.page = rp;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        page.undo();
    }
}
