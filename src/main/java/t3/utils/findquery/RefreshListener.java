package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, prepares the window and reloads the query results.
 */
class RefreshListener extends SelectionAdapter {

    final AppWindow window;

    RefreshListener(final AppWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        window.prepareAction();
        window.reloadResults();
    }
}
