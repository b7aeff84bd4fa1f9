package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Sets the import unit's enabled setting from the checkbox, then reapplies the schema and marks
 * the tab dirty.
 */
class SqlCheckboxSelectionAdapter extends SelectionAdapter {
    final SqlImportTab2 host;
    final Button checkbox;

    SqlCheckboxSelectionAdapter(SqlImportTab2 host, Button checkbox) {
        this.host = host;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.importUnit.getSettings().setEnabled(checkbox.getSelection());
        host.updateFieldsFromSchema();
        host.markDirty();
    }
}
