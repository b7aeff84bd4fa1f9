/*
 * Copies the drop-table checkbox state into options.useDropTableStmt. panel.options is read on
 * each event, so after setOptions the new options object is the one updated.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropTableToggleListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.options.useDropTableStmt = panel.dropTableButton.getSelection();
    }

    NameFieldHolder panel;

    DropTableToggleListener(NameFieldHolder panel) {
        this.panel = panel;
    }
}
