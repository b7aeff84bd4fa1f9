/*
 * Refresh button handler: it syncs the query tab's state with refreshNow and then reloads the
 * results, passing false to reloadResults.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final QueryTabBase window;

    RefreshListener(final QueryTabBase window) {
        super();
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        window.refreshNow();
        window.reloadResults(false);
    }
}
