package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.window.Window;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.ExportObjectRef;

/**
 * SQL type column: editing opens the custom storage type dialog for the entry; no cell editor is
 * shown in place.
 */
class SqlValueEditingSupport extends EditingSupport {
    final SqlTypeEditorDialog dialog;

    SqlValueEditingSupport(SqlTypeEditorDialog dialog, ColumnViewer viewer) {
        super(viewer);
        this.dialog = dialog;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The cast holds because canEdit accepts only ExportObjectRef.
        ExportObjectRef ref = (ExportObjectRef) element;
        SqlFormat format = dialog.databaseCombo.getSelectedValue();
        CustomSqlTypeDialog typeDialog = new CustomSqlTypeDialog(dialog.getShell(), ref.getObject(), format);
        if (typeDialog.open() == Window.OK) {
            // Only the custom string of the chosen type is copied onto the object; a cancelled
            // dialog changes nothing.
            ref.getObject().setCustomString(typeDialog.getSqlType().getCustomString());
            dialog.tableViewer.refresh();
            dialog.updateButtonStates();
        }
        return null;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof ExportObjectRef;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
    }
}
