/*
 * Each toolbar selection asks the panel's context to import the selected tables; the event's
 * details are not read.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter {

    final MigrationFromSqlTab context;
    final MigrationMainTab panel;

    ToolbarSelectionListener(MigrationMainTab panel, MigrationFromSqlTab context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.ctx.importSelectedTables();
    }

}
