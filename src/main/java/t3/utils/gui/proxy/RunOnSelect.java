/*
 * Runs the given action each time the widget it is attached to fires a selection event, ignoring
 * the event details.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelect extends SelectionAdapter {
    final Runnable action;
    final OptionRow row;

    RunOnSelect(final OptionRow row, final Runnable action) {
        this.row = row;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent paramSelectionEvent) {
        action.run();
    }
}
