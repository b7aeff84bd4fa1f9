/*
 * On each menu selection, asks the migration tab context to save its own state; nothing from the
 * event is used.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuSelectionListener extends SelectionAdapter {

    final MigrationFromSqlTab context;

    MenuSelectionListener(MigrationFromSqlTab context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.context.saveOwnState();
    }

}
