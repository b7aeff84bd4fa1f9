/*
 * Column label provider that shows the name of an export object's SQL type, and an empty string
 * for any element that is not an export object reference.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.sqlexport.ExportObjectRef;

class SqlTypeLabelProvider extends ColumnLabelProvider {
    final SqlTypeEditorDialog dialog;

    SqlTypeLabelProvider(SqlTypeEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof ExportObjectRef)) {
            return "";
        }
        return ((ExportObjectRef)element).getObject().getSqlType().name();
    }
}
