package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import com.google.common.base.Strings;

import t3.eldanex.gui.schema.tree.SchemaNode;

/**
 * Inline renaming of target fields in the field column. _id and array elements (named by their
 * index) keep their names.
 */
class SourceFieldEditingSupport extends EditingSupport {
    final ReschemaPanel page;

    SourceFieldEditingSupport(ReschemaPanel rp, ColumnViewer cv) {
        super(cv);
        this.page = rp;
    }

    @Override
    protected CellEditor getCellEditor(Object o) {
        return new TextCellEditor((Composite) getViewer().getControl());
    }

    @Override
    protected boolean canEdit(Object o) {
        if (!(o instanceof SchemaNode)) {
            return false;
        }
        SchemaNode node = (SchemaNode) o;
        // Only fields with a parent can be renamed. _id, roots (no parent) and array elements,
        // whose names are their indexes, stay as they are.
        return !node.getPath().equals("_id") && node.getParent() != null && !node.getParent().isArray();
    }

    @Override
    protected Object getValue(Object o) {
        return ((SchemaNode) o).getName();
    }

    @Override
    protected void setValue(Object o, Object value) {
        // A null from the editor becomes empty and surrounding spaces are dropped, so "  a "
        // renames to "a".
        String newName = Strings.nullToEmpty((String) value).trim();
        // An empty name leaves the field as it was.
        if (!newName.isEmpty()) {
            page.renameField((SchemaNode) o, newName);
        }
    }
}
