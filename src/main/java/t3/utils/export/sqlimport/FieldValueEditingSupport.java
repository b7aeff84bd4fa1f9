/*
 * Lets the user edit a row's target name in place. Editability comes from the row's own
 * isEditable.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextEditingSupport;

class FieldValueEditingSupport extends TextEditingSupport {

    private final SqlImportTab dialog;

    FieldValueEditingSupport(SqlImportTab dialog, TableViewer viewer) {
        super(viewer);
        this.dialog = dialog;
    }

    @Override
    protected Object getValue(Object element) {
        return ((SqlColumnItem) element).getTargetName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        // Only SqlColumnEntry rows take the new name; other rows ignore the edit. After the
        // change, the tab refreshes its fields from the schema and is marked dirty.
        if (element instanceof SqlColumnEntry) {
            ((SqlColumnEntry) element).setTargetName((String) value);
            dialog.updateFieldsFromSchema();
            dialog.markDirty();
        }
    }

    @Override
    protected boolean canEdit(Object element) {
        return ((SqlColumnItem) element).isEditable();
    }

}
