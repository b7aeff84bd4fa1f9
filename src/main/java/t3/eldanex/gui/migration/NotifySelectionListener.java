/*
 * Asks the migration tree menu to add a sibling each time the widget this listener is attached to
 * is selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NotifySelectionListener extends SelectionAdapter {
    final MigrationTreeMenu owner;

    NotifySelectionListener(MigrationTreeMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addSibling();
    }
}
