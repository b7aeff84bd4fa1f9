/*
 * Adapts a Runnable to an SWT selection listener: any widget selection runs the action, and the
 * event itself is ignored.
 */
package app.connections.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {
    final Runnable action;
    final ResourceContextMenu toolbar;

    RunnableSelectionAdapter(ResourceContextMenu toolbar, Runnable action) {
        this.toolbar = toolbar;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
