/*
 * Inline name editing for object fields in the panel's source tree, allowed only for fields with
 * an empty name or whose path the panel records as a custom field. Opening the editor locks the
 * panel and refreshes its source buttons. Committing a value validates it, renames the field
 * across every target mapping and in the panel, and then unlocks. An empty name deletes the field
 * instead, and a name whose path already exists is rejected.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.eldanex.gui.schema.tree.FieldNode;
import t3.eldanex.gui.schema.tree.RootNode;
import t3.eldanex.gui.schema.tree.SchemaNode;

class FieldNameEditingSupport extends EditingSupport {
    final ReschemaPanel page;

    FieldNameEditingSupport(ReschemaPanel rp, ColumnViewer cv) {
        super(cv);
        this.page = rp;
    }

    @Override
    protected CellEditor getCellEditor(Object o) {
        // The lock set here is cleared again at the end of setValue, so the source buttons reflect
        // that an edit is running.
        page.locked = true;
        page.updateSourceButtons();
        TextCellEditor editor = new TextCellEditor(page.sourceViewer.getTree());
        editor.addListener(new CellEditorListener(this, o));
        return editor;
    }

    @Override
    protected boolean canEdit(Object o) {
        if (o instanceof ObjectField) {
            ObjectField field = (ObjectField) o;
            // A field with a null or empty name counts as newly created and may always be named.
            return Strings.isNullOrEmpty(field.getName())
                    || page.customFieldNames.contains(field.getPath());
        } else
            return false;
    }

    @Override
    protected Object getValue(Object o) {
        if (o instanceof ObjectField) {
            return ((ObjectField) o).getName();
        } else {
            return null;
        }
    }

    @Override
    protected void setValue(Object o, Object value) {
        if (!(o instanceof ObjectField)) return;

        ObjectField field = (ObjectField) o;
        ObjectField parentField = (ObjectField)field.getParent();

        // validate that field name have no conflict with existing field
        String newName = (String)value;
        boolean conflictingName = false;
        // A null or empty name removes the field from its parent and from the tree instead of
        // renaming it.
        if (Strings.isNullOrEmpty(newName)) {
            parentField.removeChild(field);
            page.sourceViewer.remove(o);
        } else {
            String newPath;
            // The new path is the parent path and the name joined by a dot, or the bare name at
            // root level; for example, parent a.b and name c give a.b.c.
            if (Strings.isNullOrEmpty(parentField.getPath())) {
                newPath = newName;
            } else {
                newPath = parentField.getPath() + "." + newName;
            }

            // find field with such name at same level
            DocumentField existingField = page.scannedSchema.findField(newPath);
            // Any field found at the new path blocks the rename, even when it is this same field,
            // so committing an unchanged name only unlocks. Only a different field triggers the
            // error, and a nameless new field is then discarded.
            if (existingField != null) {
                conflictingName = true;
                if (!existingField.equals(field)) {
                    MessageDialogs.showError(page.getShell(), "A field with that name already exists",
                            "A field with that name already exists.");
                    if (field.getName().equals("")) {
                        // new field just created, remove it
                        parentField.removeChild(field);
                        page.sourceViewer.remove(o);
                    }
                }
            }

            if (!conflictingName) {
                // rename source path across all mappings
                String oldPath = field.getPath();
                for (RootNode root : page.targets.values()) {
                    // Breadth-first walk over each target tree. A field node mapped from the old
                    // path is repointed to the new path and its children are not visited. Other
                    // field nodes have their children queued, and non-field nodes are not
                    // descended into.
                    Queue<SchemaNode> sn = new LinkedList<>(root.getChildren());
                    while (!sn.isEmpty()) {
                        SchemaNode node = sn.remove();
                        if (node instanceof FieldNode) {
                            if (node.getSourcePath().equals(oldPath)) {
                                ((FieldNode)node).setSourcePath(newPath);
                            } else {
                                sn.addAll(node.getChildren());
                            }
                        }
                    }
                }

                page.renameSourceField(oldPath, newPath);

                // The custom-name set is keyed by path, so the old path is removed before the
                // rename and the new path, read back from the field after setName, is added.
                page.customFieldNames.remove(oldPath);
                field.setName(value.toString());
                page.customFieldNames.add(field.getPath());
                page.sourceViewer.update(o, null);
                page.refreshTrees();
            }
        }

        // Reached after deletion, conflict and rename alike; only the early return for non-object
        // fields skips the unlock.
        page.locked = false;
        page.updateSourceButtons();
    }
}
