/*
 * Removes the first selected object from the registry of the database chosen in the editor's
 * combo, reloads the table from that registry, adds the removed object to the editor's
 * customSqlTypes, and selects the object that came before it.
 */
package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.ExportObjectRef;
import t3.utils.sqlexport.SqlTypeRegistry;

class RemoveSelectedListener extends SelectionAdapter {
    final SqlTypeEditorDialog editor;
    
    RemoveSelectedListener(SqlTypeEditorDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing happens without a selection.
        if (!editor.tableViewer.getSelection().isEmpty()) {
            ExportObjectRef selectedObject = (ExportObjectRef)editor.tableViewer.getStructuredSelection().getFirstElement();
            SqlTypeRegistry registry = editor.databases.get(editor.databaseCombo.getSelectedItem());

            List allObjects = editor.databases.get(editor.databaseCombo.getSelectedItem()).getAllObjects();
            int index = allObjects.indexOf(selectedObject);
            ExportObjectRef selection = null;
            // Example: removing the element at index 2 later selects index 1; at index 0, or when
            // it is not found (-1), nothing is selected.
            if (index > 0) {
                selection = (ExportObjectRef)allObjects.get(index - 1);
            }
                        
            registry.removeCustomObject(selectedObject);
            // The input is rebuilt from the registry after removal so the table matches it.
            editor.tableViewer.setInput(editor.databases.get(editor.databaseCombo.getSelectedItem()).getAllObjects().toArray());
            editor.tableViewer.refresh();
            editor.updateButtonStates();

            editor.customSqlTypes.add(selectedObject);
            
            if (selection != null) {
                editor.tableViewer.setSelection(new StructuredSelection(selection));
            }
        }
    }
}
