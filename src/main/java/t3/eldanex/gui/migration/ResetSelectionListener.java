/*
 * Clears the custom type string of the first selected row's object in the SQL type editor, then
 * refreshes its table and button states. With an empty selection it does nothing.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.ExportObjectRef;

class ResetSelectionListener extends SelectionAdapter {
    final SqlTypeEditorDialog owner;

    ResetSelectionListener(SqlTypeEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.tableViewer.getSelection().isEmpty()) {
            return;
        }
        ((ExportObjectRef) owner.tableViewer.getStructuredSelection().getFirstElement()).getObject().clearCustomString();
        owner.tableViewer.refresh();
        owner.updateButtonStates();
    }
}
