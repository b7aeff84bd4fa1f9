package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.columns.CellEditorProvider;

/**
 * Edits the values of the custom driver properties; the empty last row has no value until it is
 * named.
 */
class PropertyValueEditing implements CellEditorProvider {
    final SqlConnectionDialog owner;

    PropertyValueEditing(SqlConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public CellEditor createEditor(Object element, Composite table) {
        return new SqlTextCellEditor(table);
    }

    @Override
    public boolean canEdit(Object element) {
        // The empty last row has no property yet, so its value cell cannot be edited; null counts
        // as empty.
        return !StringUtils.isEmpty((String) element);
    }

    @Override
    public Object getValue(Object element) {
        Object value = owner.editedConnection.getCustomProperties().get(element);
        // A missing property shows as an empty value.
        return value != null ? value : "";
    }

    @Override
    public void setValue(Object element, Object value) {
        // Values are stored trimmed; null becomes an empty string.
        owner.editedConnection.getCustomProperties().put(element, StringUtils.trimToEmpty((String) value));
        owner.refreshProperties((String) element, owner.valueColumn);
    }
}
