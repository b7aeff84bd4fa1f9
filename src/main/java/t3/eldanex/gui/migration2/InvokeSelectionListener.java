/*
 * Selection handler for a widget: choosing it deletes the units currently selected in the owner's
 * context.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InvokeSelectionListener extends SelectionAdapter {
    final MigrationFromSqlTab target;
    final MigrationMainTab owner;

    InvokeSelectionListener(MigrationMainTab owner, MigrationFromSqlTab menu) {
        super();
        this.owner = owner;
        this.target = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.ctx.deleteSelectedUnits();
    }
}
