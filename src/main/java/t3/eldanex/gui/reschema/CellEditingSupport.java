/*
 * Editing support for a column viewer that shows no inline editor: a request for an editor starts
 * the panel's field-type change instead, and returning null tells JFace there is nothing to edit
 * inline.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.gui.schema.tree.FieldNode;

class CellEditingSupport extends EditingSupport {
    final ReschemaPanel controller;

    CellEditingSupport(ReschemaPanel controller, ColumnViewer viewer) {
        super(viewer);
        this.controller = controller;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        // the type change is handled by the panel; no inline editor is shown
        controller.changeFieldType();
        return null;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Only FieldNode elements qualify, and the node whose path is exactly "_id" is refused, so
        // that node never reaches getCellEditor or starts a type change.
        return (element instanceof FieldNode) && !((FieldNode) element).getPath().equals("_id");
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object userInputValue) {

    }
}
