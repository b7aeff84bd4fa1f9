/*
 * Relays a selection in the context menu to duplicateTasks on the menu's owner; the event's
 * details are not read.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateSelectionAdapter extends SelectionAdapter {
    final TaskContextMenu menu;
    DuplicateSelectionAdapter(final TaskContextMenu outerType) {
        this.menu = outerType;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.menu.owner.duplicateTasks();
    }
}
