/*
 * Selection handler with the same body as RelateCollectionListener: any selection calls the
 * panel's relateSelectedCollection, ignoring the event.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RelateCollectionToolListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    RelateCollectionToolListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        this.panel.relateSelectedCollection();
    }
}
