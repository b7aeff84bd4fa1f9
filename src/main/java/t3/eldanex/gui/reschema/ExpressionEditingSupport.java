/*
 * Editing support for the expression column that opens the panel's own field editor instead of an
 * inline cell editor. getCellEditor returns null, so nothing is edited in place, and getValue and
 * setValue do nothing.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.gui.schema.tree.FieldNode;

class ExpressionEditingSupport extends EditingSupport {
    final ReschemaPanel page;

    ExpressionEditingSupport(ReschemaPanel rp, ColumnViewer cv) {
        super(cv);
        this.page = rp;
    }

    @Override
    protected CellEditor getCellEditor(Object o) {
        page.editSelectedField();
        return null;
    }

    @Override
    protected boolean canEdit(Object o) {
        // Field nodes are editable unless their path is _id or they are unwind entries.
        return o instanceof FieldNode &&
                !((FieldNode)o).getPath().equals("_id") &&
                !((FieldNode)o).isUnwindEntry();
    }

    @Override
    protected Object getValue(Object o) {
        return null;
    }

    @Override
    protected void setValue(Object o, Object value) {
    }

}
