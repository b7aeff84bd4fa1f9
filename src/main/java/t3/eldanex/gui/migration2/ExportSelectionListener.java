/*
 * Starts the file import on the main tab's context whenever the attached control is selected,
 * ignoring the event details.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
    final MigrationFromSqlTab item;
    final MigrationMainTab panel;

    ExportSelectionListener(MigrationMainTab panel, MigrationFromSqlTab item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.ctx.importHackoladeFile();
    }
}
