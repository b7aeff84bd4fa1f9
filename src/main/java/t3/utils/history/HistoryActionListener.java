/*
 * Turns each selection event into a call to the stored handler, always passing null rather than
 * the event, so the handler gets no event details; the toolbar reference is kept with it.
 */
package t3.utils.history;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HistoryActionListener extends SelectionAdapter {
    final Consumer handler;
    final ActionToolbar toolbar;

    HistoryActionListener(final ActionToolbar toolbar, final Consumer handler) {
        this.toolbar = toolbar;
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.accept(null);
    }
}
