/*
 * Reset button handler: it syncs the query tab's state with refreshNow and then opens the tab's
 * update dialog, passing false as the argument.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {

    final QueryTabBase window;

    ResetSelectionListener(final QueryTabBase window) {
        super();
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        window.refreshNow();
        window.openUpdateDialog(false);
    }
}
