package t3.veltavio.connection;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.columns.CellEditorProvider;

/**
 * Edits the names of the custom driver properties. Naming the empty last row adds a property;
 * renaming keeps the value. After a change the value cell of the property is selected.
 */
class PropertyNameEditing implements CellEditorProvider {
    final SqlConnectionDialog owner;

    PropertyNameEditing(SqlConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public CellEditor createEditor(Object element, Composite table) {
        return new SqlTextCellEditor(table);
    }

    @Override
    public boolean canEdit(Object element) {
        return true;
    }

    @Override
    public Object getValue(Object element) {
        return element;
    }

    @Override
    public void setValue(Object element, Object value) {
        String oldName = (String) element;
        // A null value becomes an empty string.
        String newName = StringUtils.trimToEmpty((String) value);
        // A blank or unchanged name does nothing, so the empty last row stays empty until it is
        // named.
        if (newName.isEmpty() || newName.equals(oldName)) {
            return;
        }
        Map<Object, Object> properties = owner.editedConnection.getCustomProperties();
        // Renaming moves the value to the new key. Both the empty row and a missing old key start
        // with an empty value.
        Object propertyValue = oldName.isEmpty() ? "" : properties.remove(oldName);
        // If newName is already a property, its value is replaced by the moved one.
        properties.put(newName, propertyValue != null ? propertyValue : "");
        owner.refreshProperties(newName, owner.valueColumn);
    }
}
