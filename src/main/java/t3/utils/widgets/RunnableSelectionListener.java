/*
 * A selection listener that runs its Runnable on each selection event; when the action is null,
 * selections are ignored.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final ProgressComposite owner;
    final Runnable action;
    RunnableSelectionListener(ProgressComposite owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (action != null) {
            action.run();
        }
    }
}
