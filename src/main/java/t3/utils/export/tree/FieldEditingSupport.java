/*
 * Makes the field-name column of the tree editable in place. getCellEditor raises the model's
 * scanRequested flag while an edit is open, and setValue applies the result, notifies the model,
 * then lowers the flag. An empty name deletes the entry, a name held by a sibling is refused with
 * a warning, and any other name renames it.
 */
package t3.utils.export.tree;

import com.google.api.client.util.Strings;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.MessageDialogs;

class FieldEditingSupport extends EditingSupport {

    TreeLoader model;
    CheckboxTreeViewer treeViewer;
    Composite parent;



    FieldEditingSupport(TreeLoader model, ColumnViewer viewer, CheckboxTreeViewer treeViewer, Composite parent) {
        super(viewer);
        this.model = model;
        this.treeViewer = treeViewer;
        this.parent = parent;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        model.scanRequested = true;
        model.refreshToolbar();
        // A new editor and listener are built for each edit, bound to the element being edited.
        FieldNameCellEditor fieldEditor = new FieldNameCellEditor(model, treeViewer.getTree());

        fieldEditor.addListener(new FieldCellEditorListener(this, element));

        return  fieldEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Any element that is not a CsvFieldEntry is read-only.
        if (element instanceof CsvFieldEntry) {
            return ((CsvFieldEntry) element).isEditable();
        }
        return false;
    }

    @Override
    protected Object getValue(Object element) {
        if (element instanceof CsvFieldEntry) {
            return ((CsvFieldEntry) element).getFieldName();
        }
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (!(element instanceof CsvFieldEntry)) {
            return;
        }
        if(Strings.isNullOrEmpty((String) value)) { // deleting means empty value
            ((CsvFieldEntry) element).removeFromParent();
            // The row is removed from the viewer directly and the model is told its root changed,
            // because the entry has left its parent's children.
            treeViewer.remove(element);

            model.onRootChanged(model.rootNode);
        }
        else {
            boolean named = false;    // this way we refer to the parent of the field being renamed
            // Only the edited entry's siblings are searched. For example, with siblings a and b,
            // renaming a to b warns and keeps a, and renaming a to a changes nothing.
            CsvFieldEntry foundField = (CsvFieldEntry) ((CsvFieldEntry) ((CsvFieldEntry) element).getParent()).getChildren().stream().filter(f -> f.getFieldName().equals(value)).findFirst().orElse(null);
            if (foundField != null) { // if the field found is the field being renamed don't do anything
                // A different sibling holds the name, so warn and keep the row without renaming
                // it.
                if (!foundField.equals(element)) {
                    MessageDialogs.showWarning(parent.getShell(), "A field with that name already exists", "A field with that name already exists.");

                    // Redraws the row from the unchanged entry, dropping the typed text.
                    treeViewer.update(element, null);
                }
                named = true;
            }

            if (!named) {
                ((CsvFieldEntry) element).setFieldName(value.toString());

                treeViewer.update(element, null);
            }
        }

        // Reached after every delete, refusal or rename of a CsvFieldEntry.
        model.onSelectionChanged.accept(model.rootNode);
        model.scanRequested = false;
        model.refreshToolbar();
    }

}
