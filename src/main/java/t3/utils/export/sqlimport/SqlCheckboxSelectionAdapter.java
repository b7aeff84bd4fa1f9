package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Sets from the checkbox whether the import unit's rows build embedded documents, then reapplies the schema and marks
 * the tab dirty.
 */
class SqlCheckboxSelectionAdapter extends SelectionAdapter {
    final SqlImportTab host;
    final Button checkbox;

    SqlCheckboxSelectionAdapter(SqlImportTab host, Button checkbox) {
        this.host = host;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.importUnit.getRowToDocumentOptions().setAllowSubDocuments(checkbox.getSelection());
        host.updateFieldsFromSchema();
        host.markDirty();
    }
}
