/*
 * Selection handler that forwards each selection to the panel's moveFieldDown, ignoring the
 * event's details.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveFieldDownListener extends SelectionAdapter {
    final ReschemaPanel page;

    MoveFieldDownListener(ReschemaPanel rp) {
        this.page = rp;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        page.moveFieldDown();
    }
}
