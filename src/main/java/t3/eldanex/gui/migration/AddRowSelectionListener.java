package t3.eldanex.gui.migration;

import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.ExportObjectRef;
import t3.utils.sqlexport.SqlTypeRegistry;
import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;

/**
 * "Add custom SQL type": asks for the storage type of a new text-based entry and adds it to the
 * registry of the selected database format.
 */
class AddRowSelectionListener extends SelectionAdapter {
    final SqlTypeEditorDialog dialog;

    AddRowSelectionListener(SqlTypeEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Assumes databases holds a registry for every format the combo offers.
        SqlFormat format = dialog.databaseCombo.getSelectedValue();
        SqlTypeRegistry registry = dialog.databases.get(format);
        // The type dialog starts from a TEXT column in the chosen format.
        CustomSqlTypeDialog typeDialog = new CustomSqlTypeDialog(dialog.getShell(), new ColumnInfo(SqlType.TEXT), format);
        // Cancelling leaves the registry and the table unchanged.
        if (typeDialog.open() != Window.OK) {
            return;
        }
        // A fresh random id for each entry keeps two entries of the same SQL type apart.
        ExportObjectRef entry = new ExportObjectRef(typeDialog.getSqlType(), UUID.randomUUID(), false);
        registry.addCustomObject(entry);
        // The table input is rebuilt so the new row appears. Then the row is selected and the
        // buttons follow the new selection.
        dialog.tableViewer.setInput(registry.getAllObjects().toArray());
        dialog.tableViewer.setSelection(new StructuredSelection(entry));
        dialog.updateButtonStates();
    }
}
