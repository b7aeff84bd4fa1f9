/*
 * Drives the check boxes of the SQL column table from each row: a box is checked when the row is
 * selected, and grayed when the row is not editable.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

class SqlCheckStateProvider implements ICheckStateProvider {
    final SqlImportTab host;

    SqlCheckStateProvider(SqlImportTab host) {
        this.host = host;
    }

    public boolean isChecked(Object element){
        return ((SqlColumnItem)element).isSelected();
    }
    public boolean isGrayed(Object element){
        return !((SqlColumnItem)element).isEditable();
    }
}
