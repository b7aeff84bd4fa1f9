/*
 * Forwards every widget selection event, unchanged, to the QueryController's onTabSelected, so the
 * controller receives the full event.
 */
package t3.utils.history;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarder extends SelectionAdapter {
    final QueryController handler;

    SelectionForwarder(QueryController handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        handler.onTabSelected(event);
    }
}
