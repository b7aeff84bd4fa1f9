/*
 * Supplies the field selector's column text: the field name for a FieldInfo element and an empty
 * string for anything else, including null.
 */
package fields.filter;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldLabelProvider extends ColumnLabelProvider {
    final FieldSelectorPanel exportTable;

    FieldLabelProvider(FieldSelectorPanel exportTable) {
        this.exportTable = exportTable;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof FieldInfo) {
            return ((FieldInfo) element).getFieldName();
        }
        return "";
    }
}
