/*
 * Clears the SWT.HOT bit from the detail of each event it receives and keeps all other detail
 * bits, so the item is handled as not hot.
 */
package fields.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class KeyDetailFilter implements Listener {
    final FieldSelectorPanel exportTable;

    KeyDetailFilter(FieldSelectorPanel exportTable) {
        this.exportTable = exportTable;
    }

    @Override
    public void handleEvent(Event event) {
        event.detail &= ~SWT.HOT;
    }
}
